/*
 * Nests keyword entries inside optional response data, next to validation errors and a message.
 */
package com.norsaria.jo3an.main.home.search.model

import com.norsaria.jo3an.api.base.ValidationError

data class TrendingModel(
	val data: Data?,
	val errors: ValidationError?,
	val message: String
) {
	data class Data(
		val keywords: MutableList<Keyword?>?,
		val result: String?
	) {
		/**
		 * Only choose is mutable, and it starts as false.
		 */
		data class Keyword(
			val count: Int?,
			val keyword: String?,
			var choose : Boolean = false
		)
	}
}
