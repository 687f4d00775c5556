/*
 * The upload reply, whose content is the public database and the user's database.
 */
package services.objects.response;

public class ResponseUploadUserData extends Response<ResponseDataBases.DataBases> {
}
