/*
 * Top-level Gson-mapped reply: message, payload and per-field validation errors.
 */
package com.norsaria.jo3an.api.base

class MainReplay(
  val message: String?,
  val data: DataReplay?,
  val errors: ValidationError
)
