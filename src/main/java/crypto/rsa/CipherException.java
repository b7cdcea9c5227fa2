package crypto.rsa;

/**
 * Exception raised by a cipher.
 *
 */
public class CipherException extends Exception
{

  /**
   * The stream classes rethrow this as an IOException and keep only the message.
   */
  public CipherException(String msg)
  {
    super(msg);
  }

}
