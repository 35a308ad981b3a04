/*
 * Declares the read-only view of one account-table row: display texts, account identity and kind,
 * and the client sessions attached to it.
 */
package qnext.external.services.qnextmypc.properties.table;

import java.util.List;

import qnext.external.services.qnextmypc.remote.Account;

interface AccountRow
{
  public String getName();

  public String getAccess();

  public String getPermission();

  public String getAccountId();

  public Account.AccountType getKind();

  public Account getAccount();

  public int getClientCount();

  public List getClients();

}
