package com.ralnetra.values;

/**
 * Holds every constant with key values of {@link android.content.SharedPreferences}
 */
public class PreferenceKey {

	/**
	 * Whether the dialog should not be shown again.
	 */
	public static final String DO_NOT_SHOW_DIALOG_AGAIN = "do_not_show_dialog_again";

	/**
	 * User pin code.
	 */
	public static final String PIN_CODE = "pin_code";

	/**
	 * Whether the pin code should be asked for.
	 */
	public static final String DO_ASK_PIN = "do_ask_pin";

	/**
	 * Private so the class only holds constants; these keys name stored preferences, so changing a
	 * string loses previously saved values.
	 */
	private PreferenceKey() {

	}
}
