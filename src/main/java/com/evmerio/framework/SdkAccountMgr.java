/*
 * Combines several accounts into one: it holds a list of ISdkAccount objects and forwards init and
 * each setter to all of them in the order they were added, so callers set user data once. With an
 * empty list every call does nothing.
 */
package com.evmerio.framework;

import android.content.Context;

import com.evmerio.ISdkAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SdkAccountMgr implements ISdkAccount {
	private List<ISdkAccount> mAccountList = new ArrayList<ISdkAccount>();

	/**
	 * Duplicates, by equals, are ignored, so an account offered twice gets each call once.
	 */
	public void add(ISdkAccount account) {
		if (!mAccountList.contains(account)) {
			mAccountList.add(account);
		}
	}

	public void remove(ISdkAccount account) {
		mAccountList.remove(account);
	}

	/**
	 * Lets the manager reuse this object for a new user without keeping old accounts.
	 */
	public void removeAll() {
		mAccountList.clear();
	}

	@Override
	public void init(String uid, Context context) {
		ISdkAccount account;
		// Uses the list's iterator, so adding or removing accounts from inside a forwarded call
		// would throw ConcurrentModificationException.
		for (Iterator<ISdkAccount> j = mAccountList.iterator(); j.hasNext();) {
			account = j.next();
			account.init(uid,context);
		}
	}

	@Override
	public void setAccountType(AccountType accountType) {
		ISdkAccount account;
		for (Iterator<ISdkAccount> j = mAccountList.iterator(); j.hasNext();) {
			account = j.next();
			account.setAccountType(accountType);
		}
	}

	@Override
	public void setAccountName(String name) {
		ISdkAccount account;
		for (Iterator<ISdkAccount> j = mAccountList.iterator(); j.hasNext();) {
			account = j.next();
			account.setAccountName(name);
		}
	}

	@Override
	public void setLevel(int level) {
		ISdkAccount account;
		for (Iterator<ISdkAccount> j = mAccountList.iterator(); j.hasNext();) {
			account = j.next();
			account.setLevel(level);
		}
	}

	@Override
	public void setGender(Gender gender) {
		ISdkAccount account;
		for (Iterator<ISdkAccount> j = mAccountList.iterator(); j.hasNext();) {
			account = j.next();
			account.setGender(gender);
		}
	}

	@Override
	public void setAge(int age) {
		ISdkAccount account;
		for (Iterator<ISdkAccount> j = mAccountList.iterator(); j.hasNext();) {
			account = j.next();
			account.setAge(age);
		}
	}
}
