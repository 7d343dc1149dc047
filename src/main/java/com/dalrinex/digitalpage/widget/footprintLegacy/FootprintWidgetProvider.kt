/*
 * Acts as the app widget's broadcast receiver and as the FootPrintView that the presenter draws
 * through. Taps on the widget arrive as custom broadcast actions in onReceive, which map them to
 * button states. A save tap either opens the note already stored for that button or goes to the
 * presenter, with a process-wide flag allowing one save at a time. Each view method builds a fresh
 * RemoteViews with all click intents attached and pushes it to every instance of this widget.
 * After a successful save, the button shows its note time until a timer task resets it seven
 * seconds later.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy

import android.app.PendingIntent
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.data.local.PreferenceHelper
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState

import app.data.FootprintPreferenceStore
import app.data.PreferenceRepository
import app.data.RepositoryBase
import app.data.ThirdPartyCompanyRepository

import exception.AccessTokenExpiredException
import exception.LocationPayloadException
import exception.NotLoggedInException
import exception.OfflineException
import exception.PermissionDeniedException
import exception.UnauthorizedException

import app.util.AddressFormatterHolder
import app.util.formatTime

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.datetime.TimeZone

/**
 * This is declared at top level so that it is shared by every receiver instance in the process. It
 * is set to true when a save starts and set back to false on failure, on success and on a refresh
 * tap.
 */
val clickedFootPrint = AtomicBoolean(false)

class FootprintWidgetProvider: AppWidgetProvider(),
    FootPrintView {

    // This is the delay of 7 × 1000 = 7000 ms after a save before InitFootPrintButtonTask resets
    // the saved button.
    private val INIT_FOOT_PRINT_INTERVAL_MILLISEC = 7 * 1000L
    private val ACTION_SAVE = "com.dalrinex.digitalpage.widget.SAVE_BUTTON_CLICKED"
    private val ACTION_SAVE_NOBUSINESS = "com.dalrinex.digitalpage.widget.NO_BUSINESS_SAVE_BUTTON_CLICKED"
    private val ACTION_CHECK_IN = "com.dalrinex.digitalpage.widget.SAVE_CHECK_IN_BUTTON_CLICKED"
    private val ACTION_CHECK_OUT = "com.dalrinex.digitalpage.widget.SAVE_CHECK_OUT_BUTTON_CLICKED"
    private val ACTION_MEETING = "com.dalrinex.digitalpage.widget.SAVE_MEETING_BUTTON_CLICKED"
    private val ACTION_VIEW = "com.dalrinex.digitalpage.widget.VIEW_BUTTON_CLICKED"
    private val ACTION_REFRESH = "com.dalrinex.digitalpage.widget.REFRESH_BUTTON_CLICKED"
    // When received, this runs onUpdate for every id of this widget.
    private val ACTION_WIDGET_UPDATE = "com.dalrinex.digitalpage.widget.FOOT_PRINT_UPDATE"
    private val ACTION_START_APPLICATION = "com.dalrinex.digitalpage.widget_OPEN_APPLICATION"

    // These are created on first use by the getters below and live only as long as this receiver
    // instance. Android may create a new instance for each broadcast.
    private var presenter: FootPrintPresenter? = null
    private var footprintRepository: RepositoryBase? = null
    private var preference: PreferenceHelper? = null
    private var preferenceRepository: PreferenceRepository? = null

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // After a resize or other option change, the whole widget is redrawn through the
        // presenter.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        getPresenter(context).onUpdateWidget()
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)

        // With no ids, there is nothing to delete and the stored note ids are kept.
        if (appWidgetIds == null || appWidgetIds.isEmpty()) {
            return
        }

        // Exceptions are caught and dropped, so a failure here does not escape the broadcast.
        try {
            getPresenter(context).onDeleteWidget()

            // The host is created with host id 0, and each deleted widget id is released through
            // it.
            val appWidgetHost = AppWidgetHost(context, 0)
            for (appWidgetId in appWidgetIds) {
                appWidgetHost.deleteAppWidgetId(appWidgetId)
            }
        } catch (ex: Exception) {
        }
    }

    override fun onDisabled(context: Context) {
        getPresenter(context).onDisableWidget()
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        getPresenter(context).onUpdateWidget()
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // The base class is called first so the standard widget broadcasts reach onUpdate,
        // onDeleted and the rest. Actions not listed below are ignored.
        super.onReceive(context, intent)

        if (intent == null) return

        when (intent.action) {
            // Both save actions map to NORMAL. Which of stampbtn4 or stampbtn5 is visible decides
            // the business or non-business look, not the action.
            ACTION_SAVE -> handleActionSave(context, getPreferenceRepository(context), FootPrintButtonState.NORMAL)
            ACTION_SAVE_NOBUSINESS -> handleActionSave(context, getPreferenceRepository(context), FootPrintButtonState.NORMAL)
            ACTION_CHECK_IN -> handleActionSave(context, getPreferenceRepository(context), FootPrintButtonState.CHECK_IN)
            ACTION_CHECK_OUT -> handleActionSave(context, getPreferenceRepository(context), FootPrintButtonState.CHECK_OUT)
            ACTION_MEETING -> handleActionSave(context, getPreferenceRepository(context), FootPrintButtonState.MEETING)
            ACTION_REFRESH -> {
                // The guard is released before refreshing, so a refresh tap also unblocks later
                // save taps.
                clickedFootPrint.set(false)
                getPresenter(context).refreshWidget()
            }
            ACTION_START_APPLICATION -> {
                val startApplication =  Intent(context, MainActivity::class.java)
                // The activity is started from a receiver, not an activity, so NEW_TASK is needed.
                startApplication.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(startApplication)
            }
            ACTION_WIDGET_UPDATE -> {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, FootprintWidgetProvider::class.java))
                onUpdate(context, appWidgetManager, appWidgetIds)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // With no ids to update, the presenter is not called.
        if (appWidgetIds == null || appWidgetIds.isEmpty()) {
            return
        }

        // Exceptions from the presenter are dropped here, so no update failure escapes onUpdate.
        try {
            getPresenter(context).onUpdateWidget()
        } catch (e: Exception) {
        }
    }

    // This draws the saved look of one button on a fresh RemoteViews. For the three stamp buttons,
    // it shows the check mark, replaces the label with the note's creation time, greys the text
    // and sets the disabled background. NORMAL only shows the check mark that matches the business
    // mode.
    private fun changeFootPrintButtonLayoutAfterSaved(remoteViews: RemoteViews, isBusiness: Boolean, state: FootPrintButtonState, noteDTO: NoteDTO) {

        when (state) {
           FootPrintButtonState.NORMAL -> {
                changeFootPrintNormalButtonLayoutAfterSaved(remoteViews, isBusiness)
            }
            FootPrintButtonState.CHECK_IN -> {
                remoteViews.setViewVisibility(R.id.stampcheckbox1, View.VISIBLE)
                remoteViews.setTextViewText(R.id.checkintext, getCreateDate(noteDTO))
                remoteViews.setTextColor(R.id.checkintext, Color.rgb(182, 182, 182))
                remoteViews.setInt(R.id.stampbtn1, "setBackgroundResource", R.drawable.btn_checkin_disable)
            }
            FootPrintButtonState.CHECK_OUT -> {
                remoteViews.setViewVisibility(R.id.stampcheckbox2, View.VISIBLE)
                remoteViews.setTextViewText(R.id.checkouttext, getCreateDate(noteDTO))
                remoteViews.setTextColor(R.id.checkouttext, Color.rgb(182, 182, 182))
                remoteViews.setInt(R.id.stampbtn2, "setBackgroundResource", R.drawable.btn_checkin_disable)
            }
            FootPrintButtonState.MEETING -> {
                remoteViews.setViewVisibility(R.id.stampcheckbox3, View.VISIBLE)
                remoteViews.setTextViewText(R.id.meetingtext, getCreateDate(noteDTO))
                remoteViews.setTextColor(R.id.meetingtext, Color.rgb(182, 182, 182))
                remoteViews.setInt(R.id.stampbtn3, "setBackgroundResource", R.drawable.btn_checkin_disable)
            }
            FootPrintButtonState.REFRESH -> {}
        }
    }

    private fun changeFootPrintNormalButtonLayoutAfterSaved(remoteViews: RemoteViews, isBusiness: Boolean) {
        if (isBusiness) {
            remoteViews.setViewVisibility(R.id.stampcheckbox4, View.VISIBLE)
        } else {
            remoteViews.setViewVisibility(R.id.stampcheckbox5, View.VISIBLE)
        }
    }

    // For example, with place "Cafe" and formatted address "Cafe, 1 Main St", a non-Korean locale
    // removes the "Cafe, " prefix and returns "1 Main St". A Korean locale removes every
    // occurrence of the bare name. A null result from the formatter gives "".
    private fun convertPlaceAddressForWidget(address: String, placeName: String): String {
        var converted = ""

        val locale = Locale.getDefault()
        val language = locale.language

        val formattedAddress = AddressFormatterHolder.formatAddress(locale, address)

        if (formattedAddress == null) {
            converted = ""
        }
        else {
            // Strip the place name, which is shown in front of the address
            if (language == Locale.KOREA.language) {
                converted = formattedAddress.replace(placeName, "")
            } else {
                converted = formattedAddress.replace("$placeName, ", "")
            }
        }

        return converted
    }

    // The stored creation time must match "yyyy-MM-dd HH:mm:ss"; otherwise parse throws a
    // ParseException. The parsed date is formatted in the system default time zone.
    private fun getCreateDate(noteDTO: NoteDTO): String
    {
        var createDate = ""

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val createdDateString = noteDTO.localDateCreated
        val createdDate = sdf.parse(createdDateString)!!

        createDate = createdDate.formatTime(TimeZone.currentSystemDefault())

        return createDate
    }

    private fun getFootPrintRepository(context: Context): RepositoryBase {
        if (footprintRepository == null) {
            footprintRepository = ThirdPartyCompanyRepository()
        }
        return footprintRepository!!
    }

    private fun getPreference(context: Context): PreferenceHelper {
        if (preference == null) {
            preference = PreferenceHelper(context)
        }
        return preference!!
    }

    // The preference store wraps the cached PreferenceHelper, so both are built once per receiver
    // instance.
    private fun getPreferenceRepository(context: Context): PreferenceRepository {
        if (preferenceRepository == null) {
            preferenceRepository = FootprintPreferenceStore(
                context,
                getPreference(context)
            )
        }
        return preferenceRepository!!
    }

    // The presenter is given this receiver as its view, so its callbacks land in the override
    // methods below.
    private fun getPresenter(context: Context): FootPrintPresenter {
        if (presenter == null) {
            val prefRepo = getPreferenceRepository(context)

            presenter = FootPrintWidgetPresenter(context, this, prefRepo, ThirdPartyCompanyRepository())

            Log.d("FootPrintProvider", "FootPrintWidgetPresenter 인스턴스 생성")
        }

        return presenter!!
    }

    // Each call inflates the layout fresh and attaches every click intent again. Because
    // updateAppWidget replaces the whole view, any text or visibility not set on this RemoteViews
    // returns to the layout defaults.
    private fun getRemoteView(context: Context): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.footprintlayout)

        setClickPendingIntent(context, remoteViews)

        return remoteViews
    }

    private fun handleActionSave(context: Context, preferenceRepository: PreferenceRepository, stampButtonType: FootPrintButtonState) {
        Log.i("jdoe", "handleActionSave")

        // If a note id is stored for this button, the tap opens that note instead of saving again.
        if (preferenceRepository.hasNoteId(stampButtonType)) {
            handleActionViewNote(context, preferenceRepository, stampButtonType)
            return
        }

        try {
            // compareAndSet lets only one save start. A tap while the flag is still set only shows
            // a toast.
            if (clickedFootPrint.compareAndSet(false, true)) {
                val lastPlaceName = preferenceRepository.getPlaceName()
                val lastAddress = preferenceRepository.getAddress()
                val lastLocation = preferenceRepository.getLocation()

                // The place, address and location passed on are those last stored in preferences.
                getPresenter(context).clickFootPrintButton(stampButtonType, placeName = lastPlaceName, placeAddress = lastAddress, latLng = lastLocation)
            } else {
                Log.w("FootPrintProvider", "이미 클릭 되었습니다.")
                Toast.makeText(context.applicationContext, R.string.btn_refresh_disable, Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            // A synchronous failure takes the same path as a failed save, which also clears the
            // guard.
            notifySaveFail(context, ex)
        }
    }

    private fun handleActionViewNote(context: Context, preference: PreferenceRepository, stampButtonType: FootPrintButtonState) {
        val noteId = preference.getNoteId(stampButtonType)

        val editNoteIntent = Intent(context, MainActivity::class.java)
        // The same note id is put under both extra keys.
        editNoteIntent.putExtra("wisevine.id", noteId)
        editNoteIntent.putExtra("wisevine.guid", noteId)
        editNoteIntent.putExtra("wisevine.widget.view_footprint_page", true)
        editNoteIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        context.startActivity(editNoteIntent)
    }

    // This restores one button's unsaved look: the check mark is hidden, the default label
    // returns, the text turns white and the button gets its own default background. For NORMAL,
    // only the check mark for the current business mode is hidden.
    private fun initFootPrintButton(context: Context, remoteViews: RemoteViews, isBusiness: Boolean, stampButtonType: FootPrintButtonState) {

        when (stampButtonType) {
            FootPrintButtonState.NORMAL -> {
                initFootPrintNormalButton(remoteViews, isBusiness)
            }
            FootPrintButtonState.CHECK_IN -> {
                remoteViews.setViewVisibility(R.id.stampcheckbox1, View.GONE)
                remoteViews.setTextViewText(R.id.checkintext, context.getString(R.string.footprint_checkin_tab_text_widget))
                remoteViews.setTextColor(R.id.checkintext, Color.WHITE)
                remoteViews.setInt(R.id.stampbtn1, "setBackgroundResource", R.drawable.btn_checkin_widget)
            }
            FootPrintButtonState.CHECK_OUT -> {
                remoteViews.setViewVisibility(R.id.stampcheckbox2, View.GONE)
                remoteViews.setTextViewText(R.id.checkouttext, context.getString(R.string.footprint_checkout_tab_text_widget))
                remoteViews.setTextColor(R.id.checkouttext, Color.WHITE)
                remoteViews.setInt(R.id.stampbtn2, "setBackgroundResource", R.drawable.btn_checkin_widget_checkout)
            }
            FootPrintButtonState.MEETING -> {
                remoteViews.setViewVisibility(R.id.stampcheckbox3, View.GONE)
                remoteViews.setTextViewText(R.id.meetingtext, context.getString(R.string.footprint_meeting_tab_text_widget))
                remoteViews.setTextColor(R.id.meetingtext, Color.WHITE)
                remoteViews.setInt(R.id.stampbtn3, "setBackgroundResource", R.drawable.btn_checkin_widget_meeting)
            }
            FootPrintButtonState.REFRESH -> {}
        }
    }

    private fun initFootPrintNormalButton(remoteViews: RemoteViews, isBusiness: Boolean) {
        if (isBusiness) {
            remoteViews.setViewVisibility(R.id.stampcheckbox4, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.stampcheckbox5, View.GONE)
        }
    }

    /**
     * The request codes must stay distinct. stampbtn4 and stampbtn5 send the same action, so only
     * their request codes keep them as separate PendingIntents.
     * With equal codes, FLAG_UPDATE_CURRENT would merge them into one.
     */
    private fun setClickPendingIntent(context: Context, remoteViews: RemoteViews) {
        // FLAG_IMMUTABLE is set, as Android 12 and later require PendingIntents to declare their
        // mutability. FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent that already
        // matches.
        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val actionNormalSave = Intent(context, FootprintWidgetProvider::class.java)
        actionNormalSave.action = ACTION_SAVE
        var pendingIntent = PendingIntent.getBroadcast(context, saveRequestCode, actionNormalSave, pendingFlags)
        remoteViews.setOnClickPendingIntent(R.id.stampbtn4, pendingIntent)

        val actionNoBusinessSave = Intent(context, FootprintWidgetProvider::class.java)
        actionNoBusinessSave.action = ACTION_SAVE
        pendingIntent = PendingIntent.getBroadcast(context, saveNoBusinessRequestCode, actionNoBusinessSave, pendingFlags)
        remoteViews.setOnClickPendingIntent(R.id.stampbtn5, pendingIntent)

        val actionCheckIn = Intent(context, FootprintWidgetProvider::class.java)
        actionCheckIn.action = ACTION_CHECK_IN
        pendingIntent = PendingIntent.getBroadcast(context, checkInRequestCode, actionCheckIn, pendingFlags)
        remoteViews.setOnClickPendingIntent(R.id.stampbtn1, pendingIntent)

        val actionCheckOut = Intent(context, FootprintWidgetProvider::class.java)
        actionCheckOut.action = ACTION_CHECK_OUT
        pendingIntent = PendingIntent.getBroadcast(context, checkOutRequestCode, actionCheckOut, pendingFlags)
        remoteViews.setOnClickPendingIntent(R.id.stampbtn2, pendingIntent)

        val actionMeeting = Intent(context, FootprintWidgetProvider::class.java)
        actionMeeting.action = ACTION_MEETING
        pendingIntent = PendingIntent.getBroadcast(context, meetingRequestCode, actionMeeting, pendingFlags)
        remoteViews.setOnClickPendingIntent(R.id.stampbtn3, pendingIntent)

        val actionRefresh = Intent(context, FootprintWidgetProvider::class.java)
        actionRefresh.action = ACTION_REFRESH
        pendingIntent = PendingIntent.getBroadcast(context, refreshRequestCode, actionRefresh, pendingFlags)
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, pendingIntent)

        // This tap goes to this receiver first, and onReceive then starts MainActivity.
        val actionStartApplication = Intent(context, FootprintWidgetProvider::class.java)
        actionStartApplication.action = ACTION_START_APPLICATION
        pendingIntent = PendingIntent.getBroadcast(context, startRequestCode, actionStartApplication, pendingFlags)
        remoteViews.setOnClickPendingIntent(R.id.divise_widget, pendingIntent)
    }

    // The lambda runs at once on the caller's thread, and its result is applied to every id of
    // this widget.
    private fun updateWidgetAfterExecute(context: Context, execute: () -> RemoteViews) {
        val componentName = ComponentName(context, FootprintWidgetProvider::class.java)
        val manager = AppWidgetManager.getInstance(context)

        manager.updateAppWidget(manager.getAppWidgetIds(componentName), execute())
    }

    // All five save buttons are hidden, so no save broadcast can be sent until an update shows
    // them again.
    override fun disableFootPrintButtons(context: Context) {
        updateWidgetAfterExecute(context) {
            val remoteViews = getRemoteView(context)
            remoteViews.setViewVisibility(R.id.stampbtn4, View.GONE)
            remoteViews.setViewVisibility(R.id.stampbtn5, View.GONE)
            remoteViews.setViewVisibility(R.id.stampbtn1, View.GONE)
            remoteViews.setViewVisibility(R.id.stampbtn2, View.GONE)
            remoteViews.setViewVisibility(R.id.stampbtn3, View.GONE)

            remoteViews
        }
    }

    // Unlike initFootPrintButtonLayout, this resets labels and check marks without setting which
    // buttons are visible.
    override fun initFootPrintButtonAll(context: Context, isBusiness: Boolean) {
        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.NORMAL)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.CHECK_IN)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.CHECK_OUT)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.MEETING)
            }
        }
    }

    override fun initFootPrintButtonLayout(context: Context, isBusiness: Boolean) {
        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.NORMAL)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.CHECK_IN)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.CHECK_OUT)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.MEETING)

                initRemoteViewFootPrintButtonLayout(this, isBusiness)
            }
        }
    }

    override fun initRefreshButton(context: Context) {
        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {
                setViewVisibility(R.id.loadingPb, View.GONE)
            }
        }
    }

    // In business mode, stampbtn4 and the three stamp buttons are shown. Otherwise, only stampbtn5
    // is shown.
    override fun initRemoteViewFootPrintButtonLayout(remoteViews: RemoteViews, isBusiness: Boolean) {
        if (isBusiness) {
            remoteViews.setViewVisibility(R.id.stampbtn4, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.stampbtn1, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.stampbtn2, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.stampbtn3, View.VISIBLE)

            remoteViews.setViewVisibility(R.id.stampbtn5, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.stampbtn4, View.GONE)
            remoteViews.setViewVisibility(R.id.stampbtn1, View.GONE)
            remoteViews.setViewVisibility(R.id.stampbtn2, View.GONE)
            remoteViews.setViewVisibility(R.id.stampbtn3, View.GONE)

            remoteViews.setViewVisibility(R.id.stampbtn5, View.VISIBLE)
        }
    }

    // The guard is cleared first, so the user can tap again right away.
    override fun notifySaveFail(context: Context, e: Throwable) {
        clickedFootPrint.set(false)

        // The default text is the generic error string followed by the exception message. The
        // known exception types below replace it with their own string, and NotLoggedIn and
        // Unauthorized share one.
        var detailMsg = context.resources.getString(R.string.is_error_message) + e.message

        if (e is NumberFormatException) {
            detailMsg = context.resources.getString(R.string.footprint_number_exception)
        } else if (e is OfflineException) {
            detailMsg = context.resources.getString(R.string.footprint_offline_exception)
        } else if (e is PermissionDeniedException) {
            detailMsg = context.resources.getString(R.string.footprint_permission_denied_exception)
        } else if (e is NotLoggedInException) {
            detailMsg = context.resources.getString(R.string.is_not_loggedin_message)
        } else if (e is LocationPayloadException) {
            detailMsg = context.resources.getString(R.string.footprint_location_payload_exception)
        } else if (e is UnauthorizedException) {
            detailMsg = context.resources.getString(R.string.is_not_loggedin_message)
        } else if (e is AccessTokenExpiredException) {
            detailMsg = context.resources.getString(R.string.footprint_access_token_expired_exception)
        }

        Toast.makeText(context.applicationContext, detailMsg, Toast.LENGTH_LONG).show()

        // This only runs when this instance already has a presenter. It starts a location refresh,
        // which repeats the login and permission check.
        presenter?.refreshWidget()
    }

    // The order matters: the guard is cleared, then the note guid is stored so the next tap opens
    // the note, then the saved look is drawn, and finally the reset is scheduled.
    override fun notifySaveSuccess(context: Context, state: FootPrintButtonState, noteDTO: NoteDTO, isBusiness: Boolean) {
        clickedFootPrint.set(false)
        getPreferenceRepository(context).setNoteId(state, noteDTO.guid)

        updateWidgetAfterExecute(context) {
            val remoteViews = getRemoteView(context)
            changeFootPrintButtonLayoutAfterSaved(remoteViews, isBusiness, state, noteDTO)
            remoteViews
        }
        // Each save creates a new Timer whose thread runs the reset task after 7000 ms.
        Timer().schedule(
            InitFootPrintButtonTask(this, context, state, isBusiness),
            INIT_FOOT_PRINT_INTERVAL_MILLISEC
        )
    }

    override fun setAddressAndPlace(context: Context, name: String, address: String, isBusiness: Boolean) {

        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {
                // For example, the name "Cafe" with the address "Cafe, 1 Main St" shows as "Cafe,
                // 1 Main St", not "Cafe, Cafe, 1 Main St".
                val addressAndPlace = "$name" + ", " + convertPlaceAddressForWidget(address, name)
                setTextViewText(R.id.footprint_place_address, addressAndPlace)
                setViewVisibility(R.id.footprint_place_address, View.VISIBLE)
                // The nodata view is made visible together with the address.
                setViewVisibility(R.id.nodata, View.VISIBLE)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.NORMAL)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.CHECK_IN)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.CHECK_OUT)
                initFootPrintButton(context, this, isBusiness, FootPrintButtonState.MEETING)

                initRemoteViewFootPrintButtonLayout(this, isBusiness)
            }
        }
    }

    override fun setAddressViewText(context: Context, stringId: Int) {
        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {
                // Only this text is set; everything else returns to the layout defaults.
                setTextViewText(R.id.footprint_place_address, context.getString(stringId))
            }
        }
    }

    override fun setClickListenerFootPrintButtons(context: Context) {
        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {

            }
        }
    }

    override fun setClickListenerRefreshButton(context: Context) {
        Log.i("asmith", "setClickListenerRefreshButton")

        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {
                val actionRefresh = Intent(context, FootprintWidgetProvider::class.java)
                actionRefresh.action = ACTION_REFRESH

                val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

                // The same request code as in setClickPendingIntent, so this updates the
                // PendingIntent registered there for the refresh button.
                val pendingIntent = PendingIntent.getBroadcast(context, refreshRequestCode, actionRefresh, pendingFlags)
                setOnClickPendingIntent(R.id.widget_refresh, pendingIntent)
            }
        }
    }

    // The second update replaces the first, so the final view holds the button layout on a fresh
    // layout.
    override fun setRefreshFinish(context: Context, isBusiness: Boolean) {
        initRefreshButton(context)
        initFootPrintButtonLayout(context, isBusiness)
    }

    override fun setRefreshStart(context: Context) {
        updateWidgetAfterExecute(context) {
            getRemoteView(context).apply {
                setViewVisibility(R.id.loadingPb, View.VISIBLE)
            }
        }
    }

    // The type argument is passed as 0 by the presenter.
    override fun showAlertDialog(context: Context, type: Int) {
    }

    // Clears the saved note of a button and restores its initial look
    class InitFootPrintButtonTask(val widget: FootprintWidgetProvider, val context: Context,
        val state: FootPrintButtonState, val isBusiness: Boolean
    ) : TimerTask() {

        /**
         * This runs on the Timer thread. Clearing the note id makes the next tap save again
         * instead of opening the note.
         */
        override fun run() {
            widget.getPreferenceRepository(context).clearNoteId(state)

            widget.updateWidgetAfterExecute(context) {
                val remoteViews = widget.getRemoteView(context)
                // Only the saved button is reset, on a fresh RemoteViews.
                widget.initFootPrintButton(context, remoteViews, isBusiness, state)
                remoteViews
            }
        }
    }

    /**
     * One request code per click target, so each target keeps its own PendingIntent.
     */
    companion object RequestCode {
        /**
         * Each target needs its own code, and the values only need to differ from one another.
         */
        const val saveRequestCode = 1001
        const val saveNoBusinessRequestCode = 1002
        const val checkInRequestCode = 1003
        const val checkOutRequestCode = 1004
        const val meetingRequestCode = 1005
        const val refreshRequestCode = 1006
        const val startRequestCode = 1007
    }
}
