/*
 * Holds the fixed vocabulary of the request and reply messages: element names, attribute names,
 * and per-table lists of enumeration labels with their integer codes. The two enumeration arrays
 * are parallel, so valueLabels[t][i] names valueCodes[t][i]. encodeValue turns a label into its
 * code and decodeName turns a code back into its label by walking the same table. readCode parses
 * plain numeric values and reports any failure as InvalidDataException.
 */
package unnamed;

/**
 * All members are static and reached by position, so inserting an entry shifts every later index.
 * In some tables the code list holds one entry more than the label list; that trailing code is
 * never paired with a label and only comes back from encodeValue as the fallback for unknown
 * labels, e.g. 28 in table 0 and -2 in table 8.
 */
public final class ProtocolTables
{
	//-- Element names

	public static final String[] elementNames = {
		("user_show_reply"), ("user_id"), ("user_track_add_reply"), ("pin"),
		("right"), ("route_reply"), ("poi_info_reply"), ("average_speed_nbr"),
		("routing_vehicle"), ("total_distance_nbr"), ("total_time"), ("email_reply"),
		("activate_reply"), ("user_reply"), ("user_favorites_reply"), ("status_message"),
		("status_code"), ("description"), ("turn"), ("distance"),
		("time"), ("roadname"), ("crossing_type"), ("exitcount"),
		("location_name"), ("search_reply"), ("search_item_list"), ("info_field"),
		("search_area_list"), ("isab-mc2"), ("auth_token"), ("server_list"),
		("server_auth_bob"), ("boundingbox"), ("name_node"), ("search_item"),
		("name"), ("itemid"), ("add_favorite_list"), ("favorite"),
		("favorite_id"), ("delete_favorite_id_list"), ("search_area"), ("areaid"),
		("lat"), ("lon"), ("position_item"), ("top_region_id"),
		("name_node"), ("top_region_reply"), ("ext_services_reply"), ("ext_services_crc_ok"),
		("top_region_crc_ok"),
		("tunnel_reply"), ("header"), ("body"),
		("search_request"), ("route_request"), ("email_request"), ("poi_info_request"),
		("activate_request"), ("top_region_request"), ("ext_services_request"), ("user_show_request"),
		("user_favorites_request"), ("user_request"), ("user_track_add_request"), ("category"),
		("field"), ("favorite_id_list"),
	};


	//-- Attribute names

	public static final String[] attributeNames = {
		"PIN","nbr_services","req","service_id","crc","uin",
		"id","name","route_id","north_lat","south_lat","east_lon",
		"west_lon","search_area_type","search_item_type","transaction_id","numberfields",
		"info_type","drive_on_right_side","description","numberitems","total_numberitems","type",
		"top_region_crc","switch_group_threshold","background_colour",
		"status_line","te",
		"search_type","area_start","area_end","item_start","item_end","routing_vehicle",
		"route_cost","avoid_toll","avoid_ferry","email_address","activation_code","password",
		"geocoded","user_name","user_id","time","quality",
	};


	//-- Names and codes for enumerable attributes

	private static final String[][] valueLabels = {
		{
			("left"), ("right"), ("ahead"), ("u_turn"),
			("followroad"), ("left_roundabout"), ("right_roundabout"), ("ahead_roundabout"),
			("enter_roundabout"), ("exit_roundabout"), ("off_ramp"), ("on_ramp"),
			("off_ramp_left"), ("off_ramp_right"), ("change_bus"), ("enter_bus"),
			("exit_bus"), ("exit"), ("keep_left"), ("keep_right"),
			("change_ferry"), ("enter_ferry"), ("exit_ferry"), ("start_with_u_turn"),
			("u_turn_roundabout"), ("endofroad_left_turn"), ("endofroad_right_turn"), ("park_car"),
			("finally"), ("start"), ("on_main"), ("off_main"),
		},
		{
			("municipal"), ("city"), ("citypart"), ("other"),
		},
		{
			("no_crossing"), ("crossing_3ways_t"), ("crossing_3ways_y"), ("crossing_4ways"),
			("crossing_2roundabout"), ("crossing_3roundabout"), ("crossing_4roundabout"), ("crossing_4roundabout_asymmetric"),
			("crossing_5ways"), ("crossing_6ways"), ("crossing_7ways"), ("crossing_8ways"),
			("crossing_5roundabout"), ("crossing_6roundabout"), ("crossing_7roundabout"), ("undefined_crossing"),
		},
		{
			("street"), ("pointofinterest"), ("person"), ("misc"),
			("other"),
		},
		{
			("phone_number"), ("mobile_phone"), ("image_url"),
		},
		{
			("string"), ("number"), ("choice"),
		},
		{
			("8192"), ("65536"), ("1152921504606912512"), ("6"),
			("1152921504606846982"), ("5"), ("1152921504606846981"), ("other"),
		},
		{
		},
		{
			("server"), ("backup"), ("config"),
		},
	};

	//-- integer codes for enumerables

	private static final int[][] valueCodes = {
		{
			12,13,14,6,15,8,9,7,4,5,0,1,24,25,30,31,32,16,17,18,19,20,21,10,11,
			22,23,26,27,29,3,2,28,
		},
		{
			0,1,2,3,
		},
		{
			0,10,11,20,100,110,120,121,30,40,50,60,130,140,150,-1,
		},
		{
			0,1,2,3,4,
		},
		{
			0,1,2,3,
		},
		{
			0,1,2,3,
		},
		{
			0,1,2,3,4,5,6,7,
		},
		{
		},
		{
			0,1,2,-2,
		},
	};

	//-- Read an integer code

	public static final int readCode( CharSource value )
		throws InvalidDataException
	{
		// A null source is treated as malformed data, so callers get one exception type for a
		// missing value and for a bad one.
		if ( null == value )
			throw new InvalidDataException();

		try {
			// Parsing is left to CharSource.toInt; a NumberFormatException from it is rethrown
			// below as InvalidDataException without the original cause.
			return value.toInt();

		} catch ( NumberFormatException e ) {
			throw new InvalidDataException();
		}
	}


	//-- Map an enum label to its code; unknown labels map to the last code

	public static final int encodeValue( int table, CharSource value )
	{
		// Null yields -1; in table 2 the unknown-label fallback is also -1, so there the two cases
		// look the same.
		if ( null == value )
			return -1;

		// indexIn gives the label's position in the table, or -1 when absent, and that position
		// indexes valueCodes directly. Example: encodeValue( 0, "right" ) finds position 1 and
		// returns 13.
		final int i = value.indexIn( valueLabels[ table ] );

		// Any unlisted label in table 1 returns 3, the code paired with "other".
		if ( -1 == i )
			return valueCodes[ table ][ valueCodes[ table ].length - 1 ];

		return valueCodes[ table ][ i ];
	}


	//-- Map an enum code to its label

	public static final String decodeName( int table, int code )
	{
		// Walks from the last label down to index 0, pre-decrementing i inside the test. Only as
		// many codes as there are labels are searched, so a trailing fallback code such as 28 in
		// table 0 is never found. Example: decodeName( 0, 13 ) returns "right".
		for ( int i = valueLabels[ table ].length; 0 != i; ) {
			if ( code == valueCodes[ table ][ --i ] )
				return valueLabels[ table ][ i ];
		}

		// Reached when no label carries the code, including codes that exist only as encodeValue
		// fallbacks.
		throw new IllegalArgumentException();
	}

}
