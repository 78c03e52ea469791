package com.norsaria.jo3an.main.addresses.model

data class ChangeAddressResult(
    val data: Data?, // 데이터 정보
    val errors: Errors?, // 오류 정보
    val message: String? // 상태 메시지
) {
    /**
     * The address reuses the address-list entry type, so both share one shape.
     */
    data class Data(
        val address: AddressesList.Data.Addresse?, // 주소 정보
        val result: String? // 결과 문자열
    )

    data class Errors(
        val global: String? // 전역 오류 메시지
    )
}
