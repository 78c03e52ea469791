package com.norsaria.jo3an.main.addresses.model

/**
 * Every field is nullable, and so are the list entries, so a partial response still loads; check
 * each before use.
 */
data class Area(
    val data: Data?, //세부 데이터
    val errors: Errors?, // 오류 메시지
    val message: String? // 상태 메시지
) {
    data class Data(
        val area_information: List<AreaInformation?>?, // 지역 정보 리스트
        val more_available: String?, // 추가 정보 가능 여부
        val result: String? // 결과 문자열
    ) {
        /**
         * Polygon entries are untyped and must be cast by the reader.
         */
        data class AreaInformation(
            val municipality_id: Int?, // 시/구 ID
            val municipality_name: String?, // 시/구 이름
            val neighborhood_id: Int?,
            val neighborhood_key: Int?,
            val neighborhood_name: String?, // 동 이름
            val polygons: List<Any>?, // 다각형 정보
            val text: String? // 텍스트
        )
    }

    data class Errors(
        val global: String? // 전역 오류 메시지
    )
}
