/*
 * Supplies a User.eGender value to whatever code holds an implementation.
 */
package ui.interfaces;

import utils.global.User;

public interface IGenderRetriever
{
    User.eGender getGender();
}
