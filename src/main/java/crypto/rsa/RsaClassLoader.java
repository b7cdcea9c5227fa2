package crypto.rsa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Finds classes in the given URLs as a URLClassLoader does, but their bytes are RSA-encrypted as
 * EncryptingOutputStream writes them. A class whose bytes don't decrypt is not found.
 */
public class RsaClassLoader extends URLClassLoader
{

  private BigInteger modulus;
  private BigInteger exponent;

  public RsaClassLoader(URL[] urls, ClassLoader parent, BigInteger modulus, BigInteger exponent)
  {
    super(urls, parent);
    this.modulus = modulus;
    this.exponent = exponent;
  }

  @Override
  protected Class findClass(String name) throws ClassNotFoundException
  {
    URL url = findResource(name.replace('.', '/') + ".class");
    if (url == null) throw new ClassNotFoundException(name);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    try (InputStream in = new DecryptingInputStream(url.openStream(), modulus, exponent))
    {
      in.transferTo(bout);
    }
    catch (IOException e) { throw new ClassNotFoundException(name, e); }
    byte[] bytes = bout.toByteArray();
    return defineClass(name, bytes, 0, bytes.length);
  }

}
