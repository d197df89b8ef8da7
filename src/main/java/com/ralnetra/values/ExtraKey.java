package com.ralnetra.values;

/**
 * Holds every string used as name of an extra value which we pass using {@link android.content.Intent}
 */
public class ExtraKey {

	/**
	 * Name of property to hold the id of a holiday type
	 */
	public static final String HOLIDAY_TYPE_ID = "congatulation_type_id";

	/**
	 * Name of property to hold a holiday type's name. Its string value lacks the "congratulation_"
	 * prefix the other holiday keys use, so senders and receivers must use this constant rather
	 * than a typed literal.
	 */
	public static final String HOLIDAY_TYPE_NAME = "type_name";

	/**
	 * Name of property to hold an holiday's id
	 */
	public static final String HOLIDAY_ID = "congratulation_id";

	/**
	 * Name of property to hold an holiday's name
	 */
	public static final String HOLIDAY_NAME = "congratulation_name";

	/**
	 * Name of property to hold an holiday's description
	 */
	public static final String HOLIDAY_DESCRIPTION = "congratulation_description";
	
	/**
	 * Name of property to hold an holiday's frequency
	 */
	public static final String HOLIDAY_FREQUENCY = "congratulation_frequency";
	
	/**
	 * Name of property to hold an holiday's date
	 */
	public static final String HOLIDAY_DATE = "congratulation_date";

	/**
	 * Name of property to hold a month's id
	 */
	public static final String MONTH_ID = "month_id";

	/**
	 * Name of property to hold an holiday's string search
	 */
	public static final String HOLIDAY_SEARCH = "holiday_search";

	/**
	 * Private so the class only serves as a holder of constants and is never instantiated.
	 */
	private ExtraKey() {}
}
