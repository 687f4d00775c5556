/*
 * The malfunction-report reply; its content is read as an untyped Object.
 */
package services.objects.response;

public class ResponseReportDeviceMalfunction extends Response<Object> {
}
