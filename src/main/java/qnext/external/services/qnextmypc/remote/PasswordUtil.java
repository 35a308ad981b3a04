package qnext.external.services.qnextmypc.remote;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Class for validation and hashing of passwords.
 */
public class PasswordUtil {

  private static final int MIN_PASSWORD_LENGTH = 6;

  private static final int MAX_PASSWORD_LENGTH = 32;

  private static final int DIGEST_LENGTH = 16;

  /**
   * MessageDigest is not thread-safe. This one instance is shared, so every use goes through the
   * synchronized md5.
   */
  private static final MessageDigest digest;
  static {
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      // When MD5 is unavailable, the class fails to initialise.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Validation runs first, so a password that passes is never null and the hash returned is never
   * null.
   */
  public static final byte[] hashValidatedPassword(final String pass,
      final String passConfirm) throws ValidationException {

    validateConfirmation(pass, passConfirm);
    return md5(pass);
  }

  /**
   * Returns null for null input. The bytes come from the platform default charset, so hashes only
   * match when made under the same charset.
   */
  private static synchronized final byte[] md5(final String data) {
    if (null == data) {
      return null;
    }
    // calling reset(), just in case
    digest.reset();
    digest.update(data.getBytes());
    return digest.digest();
  }

  /**
   * Verifies if the given password matches an earlier hashed password
   * 
   * @param hash
   *          The hash of the earlier password
   * @param pass
   *          The password to be verified
   * @return True if the hash and the password matches
   */
  public static final boolean verifyHash(byte[] hash, String pass) {

    // MD5 output is 16 bytes, so a hash of any other length never matches. A null hash throws
    // NullPointerException. A null password gives false.
    if (hash.length == DIGEST_LENGTH) {
      byte[] data = md5(pass);
      return null != data ? Arrays.equals(hash, data) : false;
    }
    return false;
  }

  /**
   * Checks the given password for failing restrictions
   * 
   * @param pass
   *          The password
   * @throws ValidationException
   *           When the password fails to validate
   */
  public static final void validatePassword(final String pass)
      throws ValidationException {

    // The checks run in this order: null, then length, then symbols. Only the first failure is
    // reported.
    if (null == pass) {
      throw new ValidationException(ValidationException.PASSWORD_LENGTH, "null");
    }
    // Length 6 to 32 inclusive. For example, "abc12" (5) fails with value "5".
    boolean isLengthValid = pass.length() >= MIN_PASSWORD_LENGTH
        && pass.length() <= MAX_PASSWORD_LENGTH;

    if (false == isLengthValid) {
      throw new ValidationException(ValidationException.PASSWORD_LENGTH, String
          .valueOf(pass.length()));
    }

    // Passwords are checked with the same Account.isValidName test as names.
    if (false == Account.isValidName(pass)) {
      throw new ValidationException(ValidationException.PASSWORD_SYMBOLS);
    }
  }

  /**
   * Checks the given password for failing restrictions
   * 
   * @param pass
   *          The password
   * @param confirm
   *          The password confirmation
   * @throws ValidationException
   *           When the password fails to validate
   */
  public static final void validateConfirmation(final String pass,
      final String confirm) throws ValidationException {
    // pass is known to be non-null once this returns. A null confirm fails as a mismatch.
    validatePassword(pass);
    if (false == pass.equals(confirm)) {
      throw new ValidationException(ValidationException.PASSWORD_MISMATCH);
    }
  }
}
