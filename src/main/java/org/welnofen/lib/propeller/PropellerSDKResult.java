/*
 * Carries the outcome of an SDK request as a state, an optional message and an optional Bundle.
 * Any of the three may be null, and all can be replaced through setters. writeToParcel and the
 * Parcel constructor must keep the same order: state ordinal as an int, then message, then bundle.
 * CREATOR rebuilds instances through that constructor.
 */
package org.welnofen.lib.propeller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

class PropellerSDKResult implements Parcelable {
	/**
	 * The result of an SDK request.
	 */
	public enum State {
		SUCCESS,
		FAILED
	}

	private State mState;
	private String mMessage;
	private Bundle mData;


	/**
	 * The cast picks the State overload; a bare null would be ambiguous with the Parcel
	 * constructor.
	 */
	public PropellerSDKResult() {
		this((State) null);
	}
	public PropellerSDKResult(State state) {
		this(state, null, null);
	}
	public PropellerSDKResult(State state, Bundle data) {
		this(state, null, data);
	}
	public PropellerSDKResult(State state, String message) {
		this(state, message, null);
	}
	public PropellerSDKResult(State state, String message, Bundle data) {
		mState = state;
		mMessage = message;
		mData = data;
	}
	public PropellerSDKResult(Parcel src) {
		int stateOrdinal = src.readInt();
		// The ordinal indexes values(), so reordering or inserting State constants changes which
		// state a stored number means. A number past the end throws
		// ArrayIndexOutOfBoundsException.
		mState = stateOrdinal < 0 ? null : State.values()[stateOrdinal];
		mMessage = src.readString();
		mData = src.readBundle();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null state is written as -1, which the Parcel constructor turns back into null.
		dest.writeInt(mState == null ? -1 : mState.ordinal());
		dest.writeString(mMessage);
		dest.writeBundle(mData);
	}

	@Override
	public int describeContents() {
		// Returning 0 declares no file descriptors among the written contents.
		return 0;
	}

	public State getState() {
		return mState;
	}

	public String getMessage() {
		return mMessage;
	}

	public Bundle getData() {
		return mData;
	}

	public void setState(State state) {
		mState = state;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setData(Bundle data) {
		mData = data;
	}

	public static final Parcelable.Creator<PropellerSDKResult> CREATOR = new Parcelable.Creator<PropellerSDKResult>() {
		public PropellerSDKResult createFromParcel(Parcel in) {
			return new PropellerSDKResult(in);
		}

		public PropellerSDKResult[] newArray(int size) {
			return new PropellerSDKResult[size];
		}
	};

}
