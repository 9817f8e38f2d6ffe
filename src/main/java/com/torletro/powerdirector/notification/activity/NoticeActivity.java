/*
 * Shows the notice list screen: onCreate reads whether it was opened from a push notification,
 * builds a NoticeAdapter from that state and sets it on the expandable list, then wires the back
 * button. The push values and the pending-promotion flag are fields handed to the adapter once, so
 * readExtras must run before loadNoticeList. If this activity is alone in its task, back opens the
 * project screen.
 */
package com.torletro.powerdirector.notification.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import app.editor.BaseActivity;
import app.util.FragmentHelper;
import app.notice.listener.BackClickListener;
import app.notice.listener.ExpandGroupListener;
import app.notice.listener.NoticeToolbarListener;
import app.network.NetworkManager;
import app.network.cache.CacheStore;
import app.notice.ui.NoticeAdapter;
import app.promotion.PromotionFacade;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

public class NoticeActivity extends BaseActivity {

    /**
     * Evaluated once when the instance is constructed, before onCreate, so it keeps the value seen
     * before markPromoteShown runs later in onCreate.
     */
    public final boolean isNoticeSupported = PromotionFacade.getNoticePromotion().hasPendingPromote();
    public boolean isPushNotification;
    public String pushNotificationId;

    public final void loadNoticeList() {
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.noticeExpandableListView);
        // The adapter receives the current push values at construction, so later changes to those
        // fields do not reach it.
        NoticeAdapter adapter = new NoticeAdapter(this, new NoticeToolbarListener(this),
                                                  new ExpandGroupListener(this, expandableListView),
                                                  isNoticeSupported, isPushNotification, pushNotificationId);
        adapter.refreshCache();
        expandableListView.setAdapter(adapter);
    }

    public final void bindBackButton() {
        View backBtn = findViewById(R.id.noticeBackBtn);
        backBtn.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Called from onResume, so the shared network cache records the notice item kind and notice
     * page each time the screen returns to the foreground.
     */
    public final void logNoticePageView() {
        CacheStore cacheStore = NetworkManager.getInstance().getCache();
        cacheStore.setItemKind(CacheStore.ItemType.NoticeItem);
        cacheStore.setPage(CacheStore.ViewType.NoticeView);
    }

    @Override
    public void onBackPressed() {
        // When nothing sits below this activity in its task, going back would leave the app, so
        // the project screen is started instead with the back-page animation and this activity
        // finishes.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), ProjectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.page_back_enter,
                    R.anim.page_back_exit);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        FlurryAnalytics.logSimpleEvent("notice_page_oncreate");

        if (App.pushNotificationEnabled)
            NetworkManager.checkPlayServices(this);
        if (isNoticeSupported)
            PromotionFacade.getNoticePromotion().markPromoteShown();
        // Must precede loadNoticeList, which passes isPushNotification and pushNotificationId into
        // the adapter.
        readExtras(savedInstanceState);
        loadNoticeList();
        bindBackButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentHelper.postEvent(CacheStore.ViewType.NoticeView);
    }

    @Override
    public void onResume() {
        super.onResume();

        logNoticePageView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Overwrites the push keys with false and null, so a recreated activity reads them back
        // through readExtras and no longer treats itself as opened from a push notification.
        if (outState != null) {
            outState.putBoolean("intentExtraIsPushNotification", false);
            outState.putString("intentExtraPushNotificationId", null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * With saved state, each value is taken only if its key exists, otherwise the field keeps its
     * default; without saved state both come from the launching intent, with false as the flag
     * default and null when the id extra is absent.
     */
    public final void readExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("intentExtraIsPushNotification"))
                isPushNotification = savedInstanceState.getBoolean("intentExtraIsPushNotification");
            if (savedInstanceState.containsKey("intentExtraPushNotificationId"))
                pushNotificationId = savedInstanceState.getString("intentExtraPushNotificationId");
        } else {
            isPushNotification = getIntent().getBooleanExtra("intentExtraIsPushNotification", false);
            pushNotificationId = getIntent().getStringExtra("intentExtraPushNotificationId");
        }
    }
}
