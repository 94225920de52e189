/*
 * Carries an acknowledgment state. Through IStringRepresentableEnum and GsonManager's adapter, it
 * is sent as its string value.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public class UpdateAcknowledgmentStateParams {

	public enum AcknowledgmentState implements IStringRepresentableEnum {
		ACCEPTED("ACCEPTED"),
		DECLINED("DECLINED"),
		UNKNOWN("UNKNOWN");

		/**
		 * Each value equals its constant's name, yet the adapter sends this field, so renaming a
		 * constant alone leaves the sent string as it was.
		 */
		private String state;

		AcknowledgmentState(String state) {
			this.state = state;
		}

		@Override
		public String getValue() {
			return state;
		}
	}

	@SerializedName("ack")
	public AcknowledgmentState ack;

}
