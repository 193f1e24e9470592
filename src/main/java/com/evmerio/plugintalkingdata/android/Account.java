/*
 * Adapts the SDK's account interface to a TalkingData game-analytics account. Static maps
 * translate the SDK's AccountType and Gender values into TalkingData's enums. init must run first
 * because it creates the account that each setter forwards to; until then, every setter does
 * nothing.
 */
package com.evmerio.plugintalkingdata.android;

import android.content.Context;

import com.evmerio.ISdkAccount;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.EnumMap;

public class Account implements ISdkAccount  {
    private static final EnumMap<AccountType,TDGAAccount.AccountType> s_accountEnumMap;
    private static final EnumMap<Gender,TDGAAccount.Gender> s_genderEnumMap;

    static {
        s_accountEnumMap = new EnumMap<AccountType, TDGAAccount.AccountType>(AccountType.class);
        s_accountEnumMap.put(AccountType.ANONYMOUS, TDGAAccount.AccountType.ANONYMOUS);
        s_accountEnumMap.put(AccountType.REGISTERED, TDGAAccount.AccountType.REGISTERED);
        // Third-party accounts are recorded under TalkingData's TYPE1.
        s_accountEnumMap.put(AccountType.THIRD_PARTY, TDGAAccount.AccountType.TYPE1);

        s_genderEnumMap = new EnumMap<Gender, TDGAAccount.Gender>(Gender.class);
        s_genderEnumMap.put(Gender.MALE, TDGAAccount.Gender.MALE);
        s_genderEnumMap.put(Gender.FEMALE, TDGAAccount.Gender.FEMALE);
        s_genderEnumMap.put(Gender.UNKNOWN, TDGAAccount.Gender.UNKNOW);
    }

    public void init(String uid, Context context)  {
        // A null or empty uid falls back to TalkingData's device id for this context, so init
        // always sets an account.
        if (uid != null && uid.length() > 0){
            mAccount = TDGAAccount.setAccount(uid);
        }
        else {
            mAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(context));
        }
    }

    public void setAccountType(AccountType type) {
        if (mAccount != null) {
            // A type with no map entry gets null from EnumMap.get, and that null is passed on to
            // TalkingData.
            mAccount.setAccountType(s_accountEnumMap.get(type));
        }
    }

    public void setGender(Gender gender) {
        if (mAccount != null) {
            mAccount.setGender(s_genderEnumMap.get(gender));
        }
    }

    public void setAccountName(String accountName) {
        if (mAccount != null) {
            mAccount.setAccountName(accountName);
        }
    }

    public void setLevel(int level) {
        if (mAccount != null) {
            mAccount.setLevel(level);
        }
    }

    public void setAge(int age) {
        if (mAccount != null) {
            mAccount.setAge(age);
        }
    }

    /**
     * Stays null until init runs, which turns the setters into no-ops.
     */
    private TDGAAccount mAccount;
}
