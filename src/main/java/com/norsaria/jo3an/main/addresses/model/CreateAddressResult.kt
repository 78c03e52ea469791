package com.norsaria.jo3an.main.addresses.model

import com.norsaria.jo3an.api.base.ValidationError

/**
 * Errors use the shared validation type, not a single global message.
 */
data class CreateAddressResult(
    val data: Data?, // 데이터 정보
    val errors: ValidationError?, // 오류 정보
    val message: String? // 상태 메시지
) {
    data class Data(
        val address: AddressesList.Data.Addresse?, // 주소 정보
        val result: String? // 결과 문자열
    )
}
