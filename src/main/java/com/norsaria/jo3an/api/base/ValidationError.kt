/*
 * Holds server validation messages, one nullable string per form field, filled by Gson from the
 * reply's errors object; with no naming policy set, each field name must match its JSON key
 * exactly, so names stay as written.
 */
package com.norsaria.jo3an.api.base

class ValidationError(
  val global: String?,
  val phone_number: String?,
  var name:String?,
  var email:String?,
  var password:String?,
  var password_confirmation:String?,
  var account_type:String?,
  var registration_type:String?,
  var new_password_confirmation:String?,
  var new_phone_number:String?,
  var order_type:String?,
  var this_attribute_is_required:String?,
  var no_such_record:String?,
  var rating:String?,
  var comment:String?,
  var food_rating:String?,
  var order_id:String?,
  var service_rating:String?,
  var price_rating:String?,
  var enviroment_rating:String?,
  var waiting_time:String?,
  var neighborhood:String?
)
