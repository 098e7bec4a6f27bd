/*
 * Pairs an AccountListPopup with the AccountListener that receives its selections, as a LoginHost;
 * both references are fixed at construction.
 */
package com.fenterex;

public class AccountItemHolder implements LoginHost {
    public final AccountListPopup.AccountListener selector;
    public final AccountListPopup presenter;

    public AccountItemHolder(AccountListPopup accountListPopup, AccountListPopup.AccountListener selectAccount) {
        this.presenter = accountListPopup;
        this.selector = selectAccount;
    }
}
