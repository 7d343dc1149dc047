/*
 * Background job that reads the device's current location, turns it into an address and redraws
 * the footprint widget. doWork runs its steps in order: permission check, a balanced-power
 * location fix, geocoding, a logged-in user check, token refresh and active-company check, then
 * the address view and the button rebuild. Any missing piece returns failure. Only IOException is
 * caught in doWork, while the two widget helpers log and swallow their own exceptions. The
 * repository, helper and preference store are created lazily and cached for this worker instance.
 */
package com.dalrinex.digitalpage.worker

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.data.FootprintPreferenceStore
import app.data.PreferenceRepository
import app.data.RepositoryBase
import app.data.ThirdPartyCompanyRepository
import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.data.local.PreferenceHelper
import com.dalrinex.digitalpage.model.DpAddress
import com.dalrinex.digitalpage.service.GeocodeService
import com.dalrinex.digitalpage.widget.footprintLegacy.FootPrintWidgetAddressUpdater
import com.dalrinex.digitalpage.widget.footprintLegacy.FootprintWidgetProvider
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.tasks.await
import java.io.IOException
import java.util.Locale

/**
 * RefreshLocationWorker - 백그라운드에서 위치를 업데이트하고 위젯을 갱신하는 Worker
 */
class RefreshLocationWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    val tag = "RefreshLocationWorker"
    private var preferenceHelper: PreferenceHelper? = null
    private var footprintRepository: RepositoryBase? = null
    private var preferenceRepository: PreferenceRepository? = null

    override suspend fun doWork(): Result {
        try {
            // Returns failure rather than retry when the context is not an Application, because
            // updateWidgetAddress needs an Application.
            val app = applicationContext as? Application ?: return Result.failure()

            if (ContextCompat.checkSelfPermission(
                    app,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return Result.failure()
            }

            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(app)

            // The CancellationTokenSource is created inline and nothing cancels it, so this waits
            // for the fused client's answer. A null location means no fix and ends the work as
            // failure.
            val location = fusedLocationClient
                .getCurrentLocation(
                    Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                    CancellationTokenSource().token
                )
                .await()
                ?: return Result.failure()

            val geocodeService = GeocodeService.get(app)
            val dpAddress = geocodeService.getAddress(
                LatLng(location.latitude, location.longitude),
                Locale.getDefault()
            )

            if (dpAddress == null) {
                Log.e(tag, "주소 변환 실패")
                return Result.failure()
            }

            val userId = getPreferenceRepository(app).getUserId()
            // A user id of zero or below counts as logged out, and the work stops before any
            // repository call.
            if (userId <= 0) {
                Log.e(tag, "로그인되지 않음")
                return Result.failure()
            }

            val repository = getFootprintRepository()
            // The token is refreshed before hasActiveCompany is asked. The resulting flag is
            // passed to both the button layout and the place redraw.
            repository.refreshAccessToken(app, userId)
            val isBusiness = repository.hasActiveCompany()

            // The address view is written before the button rebuild; refreshFootPrintWidget
            // explains why the stored place is drawn again afterwards.
            updateWidgetAddress(app, dpAddress, location)
            refreshFootPrintWidget(app, isBusiness)

            return Result.success()
        } catch (e: IOException) {
            Log.e(tag, "IOException: $e")
            return Result.failure()
        }
    }

    // 백그라운드 작업에 대한 포그라운드 서비스 정보를 제공
    // 이 메서드는 WorkManager에서 백그라운드 작업을 포그라운드 서비스로 전환할 때 필요
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(2, createNotification())
    }

    // 포그라운드 서비스를 위한 알림을 생성
    fun createNotification(): Notification {
        val channelId = "com.dalrinex.digitalpage.refresh.worker"
        val title = "Refresh location"

        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.dp_app_icon)
            .setColor(ContextCompat.getColor(applicationContext, R.color.brand))
            .setOngoing(true)
            .setOnlyAlertOnce(true)

        val notification = builder.setContentTitle(title).build()

        return notification
    }

    /**
     * Any exception from the updater is logged under its own tag and swallowed, so a widget error
     * never turns the work into a failure.
     */
    fun updateWidgetAddress(application: Application, dpAddress: DpAddress, location: Location) {
        try {
            FootPrintWidgetAddressUpdater.updateAddressView(application, dpAddress, location)
        } catch (e: Exception) {
            Log.e("WidgetAddressService", "Error updating widget address: ${e.message}")
        }
    }

    fun refreshFootPrintWidget(context: Context, isBusinessType: Boolean) {
        try {
            // A plain instance is created only to reuse the provider's layout methods with the
            // given context.
            val provider = FootprintWidgetProvider()
            provider.initFootPrintButtonLayout(context, isBusinessType)
            provider.initRefreshButton(context)
            // Those full updates drop the place line, so the stored place is drawn last, as
            // FootPrintWidgetPresenter.onUpdateWidget does.
            val preferences = getPreferenceRepository(context)
            val address = preferences.getAddress()
            // An empty stored address skips the place redraw, so the place line stays as the full
            // updates left it.
            if (address.isNotEmpty()) {
                provider.setAddressAndPlace(context, preferences.getPlaceName(), address, isBusinessType)
            }
        } catch (e: Exception) {
            // The error is logged with its stack trace and not rethrown, so doWork still returns
            // success.
            Log.e(
                tag,
                "버튼 레이아웃 업데이트 실패: ${e.message}", e
            )
        }
    }

    /**
     * Creates a ThirdPartyCompanyRepository on first use. The !! holds because the field is set
     * just above and nothing resets it.
     */
    fun getFootprintRepository(): RepositoryBase {
        if (footprintRepository == null) {
            footprintRepository = ThirdPartyCompanyRepository()
        }
        return footprintRepository!!

    }

    fun getPreferenceHelper(context: Context): PreferenceHelper {
        if (preferenceHelper == null) {
            preferenceHelper = PreferenceHelper(context)
        }

        return preferenceHelper!!
    }

    /**
     * Builds the store over the cached PreferenceHelper, so both calls in a run share one store.
     * The context from the first call is the one kept.
     */
    fun getPreferenceRepository(context: Context): PreferenceRepository {
        if (preferenceRepository == null) {
            preferenceRepository = FootprintPreferenceStore(
                context,
                getPreferenceHelper(context)
            )
        }
        return preferenceRepository!!
    }
}
