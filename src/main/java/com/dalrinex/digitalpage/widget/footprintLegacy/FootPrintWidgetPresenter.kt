/*
 * Turns widget events into checks, background work and view updates. Each entry point first checks
 * for a logged-in user (an id above zero) and for location permission with location services on.
 * Network calls, such as the token refresh and the active-company check, run on an IO coroutine
 * scope. Every view update is then switched to the Main dispatcher. A save click goes to a
 * processor built by FootPrintClickFactory for the clicked state. Refresh is handed to
 * WorkManager. Delete, disable and a successful update all clear the stored note ids of the four
 * footprint buttons.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.dalrinex.digitalpage.R
import app.data.PreferenceRepository
import app.data.RepositoryBase
import tagging.FootPrintClickFactory
import app.util.PermissionUtilsHolder
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState.CHECK_IN
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState.CHECK_OUT
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState.MEETING
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState.NORMAL
import com.dalrinex.digitalpage.widget.footprintLegacy.event.OnFootPrintClick
import com.dalrinex.digitalpage.worker.RefreshLocationWorker
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FootPrintWidgetPresenter(
    val context: Context,
    val view: FootPrintView,
    val preferenceRepository: PreferenceRepository,
    val footprintRepository: RepositoryBase
) : FootPrintPresenter {
    /**
     * Work launched here runs off the main thread, so the view is touched only inside
     * withContext(Main) blocks.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * GPS 권한 및 위치 정보 제공 사용 여부 확인
     *
     * @return 권환이 유효하면 true,
     * 권한이 없으면 권한 설정 유도하고 false 반환,
     * 위치 정보 제공이 제공되지 않으면 위치 정보 사용 설정 유도하고 false 반환
     */
    private fun isGpsOrLocationPermissionValid(): Boolean {
        // A throwing getUserId is read as -1, so a failed read counts as not logged in.
        val userId = try {
            preferenceRepository.getUserId()
        } catch (e: Exception) {
            -1L
        }

        // Any id of zero or below is treated as logged out: the widget shows the login-needed text
        // and the caller stops.
        if (userId <= 0) {
            view.run {
                showAlertDialog(context, 0)
                setAddressViewText(context, R.string.need_login_to_use_widget)
            }
            return false
        }

        // Both the permission and the device location setting must be on. Otherwise the save
        // buttons are hidden, so no further save click can arrive until an update shows them
        // again.
        if (!(PermissionUtilsHolder.hasLocationPermission(context) && PermissionUtilsHolder.isLocationEnabled(context))) {
            view.run {
                showAlertDialog(context, 0)
                disableFootPrintButtons(context)
                setAddressViewText(context, R.string.need_permission_setting)
            }
            return false
        }

        return true
    }

    override fun onChangeLocation() {}


    /**
     * FootPrint 버튼 클릭 시 동작
     *
     * @param state 클릭된 버튼
     * @param placeName, @param placeAddress, @param latLng 위젯 최근 업데이트 위치 정보
     */
    override fun clickFootPrintButton(
        state: FootPrintButtonState,
        placeName: String,
        placeAddress: String,
        latLng: LatLng
    ) {
        // The processor is chosen by the clicked state. It is built before the check, but it is
        // used only if the check passes.
        val clickEventProcesser =
            FootPrintClickFactory.create(state, context, footprintRepository, preferenceRepository)
        if (!isGpsOrLocationPermissionValid()) return
        coroutineScope.launch {
            try {
                // The id is read again inside the coroutine. If it is zero or below, the code
                // throws, which leads to the same failure path as a network error.
                val userId = preferenceRepository.getUserId()

                if (userId > 0) {
                    // The token is refreshed before the company check and the save, so both run
                    // with a current token.
                    footprintRepository.refreshAccessToken(context, userId)
                    val isBusiness = footprintRepository.hasActiveCompany()

                    // The address is redrawn and the buttons are reset for the current business
                    // mode before the save starts.
                    withContext(Main) {
                        view.setAddressAndPlace(context, placeName, placeAddress, isBusiness)
                    }

                    // This runs on the IO scope and receives the view, so the processor can report
                    // its result back through it.
                    clickEventProcesser.onClick(placeName, placeAddress, latLng, view)

                } else throw IllegalStateException("User ID is not valid.")
            } catch (e: Exception) {
                // Any failure, including one thrown by the processor, is reported on Main through
                // notifySaveFail. In the provider, that call also releases the click guard.
                Log.e("FootPrintPresenter", "clickFootPrintButton failed", e)
                withContext(Main) {
                    view.notifySaveFail(context, e)
                }
            }
        }
    }

    /**
     * widget 삭제 및 비활성화 시 widget에 해당하는 preference 정보 초기화
     *
     * @param repository preference 접근을 위한 repository
     */
    fun initPreferenceRepository(repository: PreferenceRepository) {
        // Only the four save states are cleared. REFRESH stores no note id here.
        repository.clearNoteId(NORMAL)
        repository.clearNoteId(CHECK_IN)
        repository.clearNoteId(CHECK_OUT)
        repository.clearNoteId(MEETING)
    }

    override fun onDeleteWidget() {
        initPreferenceRepository(preferenceRepository)
    }

    override fun onDisableWidget() {
        initPreferenceRepository(preferenceRepository)
    }

    @SuppressLint("RestrictedApi")
    override fun onUpdateWidget() {
        // As in the permission check, a throwing getUserId reads as -1.
        val id = try {
            preferenceRepository.getUserId()
        } catch (e: Exception) {
            -1L
        }

        // When logged out, the code shows only the login text and the refresh click target.
        if (id <= 0) {
            view.setAddressViewText(context, R.string.need_login_to_use_widget)
            view.setClickListenerRefreshButton(context)
            return
        }

        // 권한 및 허용 여부 확인
        if ((PermissionUtilsHolder.hasLocationPermission(context) && PermissionUtilsHolder.isLocationEnabled(context))) {
            // The token refresh and the company check need the network, so they run on IO. Any
            // failure ends in the no-data text below.
            coroutineScope.launch {
                try {
                    footprintRepository.refreshAccessToken(context, id)
                    val isBusiness = footprintRepository.hasActiveCompany()

                    // 업데이트 이전 상태 초기화
                    initPreferenceRepository(preferenceRepository)

                    withContext(Main) {
                        view.initFootPrintButtonLayout(context, isBusiness)
                        view.initRefreshButton(context)

                        // An empty stored address means no location has been saved yet, so the
                        // code shows no place and only sets the button clicks.
                        val address = preferenceRepository.getAddress()
                        val place = preferenceRepository.getPlaceName()

                        if (address.isNotEmpty()) {
                            view.setAddressAndPlace(context, place, address, isBusiness)
                        } else view.setClickListenerFootPrintButtons(context)
                    }
                } catch (e: Exception) {
                    // No stored token, no network or a failed refresh: the widget says it has no
                    // data instead of being left without an update.
                    withContext(Main) {
                        view.setAddressViewText(context, R.string.request_location_info_has_no_data)
                    }
                }
            }
        } else {
            // 위치 정보 및 권한 필요 여부 표시
            view.run {
                setAddressViewText(context, R.string.need_permission_setting)
                disableFootPrintButtons(context)
                setClickListenerRefreshButton(context)
            }
        }
    }

    /**
     * 백그라운드에서 위치 정보 갱신 요청을 위한 WorkManager 알림
     */
    override fun refreshWidget() {
        // Without a login or location access, no work is enqueued; the check has already updated
        // the widget.
        if (!isGpsOrLocationPermissionValid()) return

        // This only shows the progress indicator. Hiding it again happens in the view's
        // initRefreshButton.
        view.setRefreshStart(context)

        // The request asks to run as expedited work, and if the expedited quota is used up it runs
        // as normal work instead.
        val workRequest: OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<RefreshLocationWorker>().setExpedited(
                OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
            ).build()
        // A unique name with KEEP means a refresh request made while one is still pending or
        // running is dropped.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("REFRESH_LOCATION_WORK", ExistingWorkPolicy.KEEP, workRequest)
    }
}
