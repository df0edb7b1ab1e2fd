package com.elranix.iot_commission.data.model.api.register

import com.elranix.iot_commission.data.ServerThreshold
import kotlinx.serialization.Serializable

// 기기 등록을 위한 데이터 클래스
@Serializable
data class DeviceRegistration(
    val DeviceName: String?,            // 기기 이름
    val euid: String,                   // 장치 고유 ID
    val family: String,                 // 장치 family 정보
    val pcb: String,                    // 장치 PCB 정보
    val version: String,                // 버전 정보
    val bootloaderVersion: String,      // 부트로더 버전 정보
    val reportRate: UInt,              // 데이터 보고 주기
    val trendRate: UInt,               // 트렌드 데이터 보고 주기
    val thresholds: List<ServerThreshold>?    // 임계값 설정 목록
)
