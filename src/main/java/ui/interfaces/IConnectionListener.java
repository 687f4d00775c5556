/*
 * Callback for a connection that ends with response bytes or an exception.
 */
package ui.interfaces;

public interface IConnectionListener
{
    void onSuccess(byte[] response);

    void onFail(Exception e);
}
