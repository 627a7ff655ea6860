/*
 * Holds one record's fields as mutable properties, with equals, hashCode, copy and toString
 * generated from all of them.
 */
package com.valrarel.app.web.model

/**
 * Every one of the 21 parameters is non-null and has no default, so each value must be supplied at
 * construction.
 */
data class Details (

	var active : Int,
	var ar_name : String,
	var created_at : String,
	var deleted : Int,
	var dest : Int,
	var driver_id : Int,
	var from_city : Int,
	var from_location : String,
	var id : Int,
	var order_time : String,
	var photo : String,
	var quantity : Int,
	var status : Int,
	var updated_at : String,
	var user_id : Int,
	var dest_location : String,
	var voice : String,
	var bill_id : Int,
	var bill_exist : Boolean,
	var bill_photo : String,
	var customer: String

)
