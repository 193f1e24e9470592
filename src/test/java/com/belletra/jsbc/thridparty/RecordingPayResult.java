package com.belletra.jsbc.thridparty;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A test's own PayResult: records each answer, and has enough gold when told. */
public class RecordingPayResult extends PayResultGold {
	public final List<String> results = new ArrayList<String>();
	public boolean enoughGold;

	@Override
	public void paySuccess() {
		results.add("success");
	}

	@Override
	public void payFail(Context context, int result) {
		results.add("fail " + result);
		super.payFail(context, result);
	}

	@Override
	public boolean hasEnoughGold() {
		return enoughGold;
	}
}
