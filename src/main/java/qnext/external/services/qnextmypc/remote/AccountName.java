/*
 * Holds an account name whose equality ignores case, so "Bob" equals "BOB", and whose hash uses
 * the upper-cased text so that equal names also hash alike.
 */
package qnext.external.services.qnextmypc.remote;

public class AccountName {

  private final String name;

  public AccountName(final String accountName) {
    this.name = accountName;
  }

  @Override
  public int hashCode() {
    return name.toUpperCase().hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof AccountName ? this.name
        .equalsIgnoreCase(((AccountName) obj).name) : false;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {

    return name;
  }
}
