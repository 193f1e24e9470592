/*
 * Stand-in for the TalkingData SDK's player account, which no registry serves: it keeps and logs
 * the current account and its fields.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS, REGISTERED, TYPE1
	}

	public enum Gender {
		MALE, FEMALE, UNKNOW
	}

	// The account last set.
	public static TDGAAccount account;

	public final String accountId;
	public AccountType accountType;
	public String accountName;
	public int level;
	public Gender gender;
	public int age;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		account = new TDGAAccount(accountId);
		Log.i(TalkingDataGA.TAG, "setAccount: " + accountId);
		return account;
	}

	public void setAccountType(AccountType type) {
		accountType = type;
		Log.i(TalkingDataGA.TAG, accountId + " accountType: " + type);
	}

	public void setAccountName(String name) {
		accountName = name;
		Log.i(TalkingDataGA.TAG, accountId + " accountName: " + name);
	}

	public void setLevel(int value) {
		level = value;
		Log.i(TalkingDataGA.TAG, accountId + " level: " + value);
	}

	public void setGender(Gender value) {
		gender = value;
		Log.i(TalkingDataGA.TAG, accountId + " gender: " + value);
	}

	public void setAge(int value) {
		age = value;
		Log.i(TalkingDataGA.TAG, accountId + " age: " + value);
	}
}
