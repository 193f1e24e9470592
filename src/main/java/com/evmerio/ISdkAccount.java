/*
 * The contract for giving the SDK a player's account: an id with a context, plus account type,
 * name, level, gender and age.
 */
package com.evmerio;

import android.content.Context;

public interface ISdkAccount {
	enum AccountType {
		ANONYMOUS, REGISTERED, THIRD_PARTY
	}

	enum Gender {
		MALE, FEMALE, UNKNOWN
	}

	void init(String uid, Context context);

	void setAccountType(AccountType accountType);

	void setAccountName(String name);

	void setLevel(int level);

	void setGender(Gender gender);

	void setAge(int age);
}
