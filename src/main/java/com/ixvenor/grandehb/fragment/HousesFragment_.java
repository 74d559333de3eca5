/*
 * Extends HousesFragment to supply its dependencies, inflate its layout, bind its view fields and
 * click handlers, and move selected methods onto the right thread. Creation runs through onCreate,
 * where init_ fills the injected fields and registers this object for view notifications. Then
 * onCreateView keeps the inflated root in contentView_, and onViewCreated fires onViewChanged,
 * which looks up every view by id through findViewById and finishes with afterViews. Overridden UI
 * methods are re-posted to a main-looper Handler, while data-loading methods run their superclass
 * body on BackgroundExecutor. A static builder returns a FragmentBuilder_ that creates instances
 * with an arguments Bundle attached.
 */
package com.ixvenor.grandehb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.grandehb.MainApp_;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.generic.ImageUtils_;
import com.ixvenor.grandehb.net.NetHandler_;
import com.ixvenor.grandehb.sp.CitySP_;
import com.ixvenor.grandehb.views.BorderScrollView;
import com.ixvenor.grandehb.views.CirclePageIndicator;
import com.ixvenor.grandehb.views.GridViewExt;
import com.ixvenor.grandehb.views.ListViewExt;
import com.ixvenor.grandehb.views.LoadDataListView;
import com.ixvenor.grandehb.views.MarqueeTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The class is final, so the thread routing and view binding below cannot be overridden again by a
 * further subclass.
 */
public final class HousesFragment_
        extends HousesFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier: it collects the listeners registered while it is the current static
     * notifier, and it is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; it stays null until then, which is why findViewById
     * returns null earlier in the lifecycle.
     */
    private View contentView_;
    /**
     * Bound to the main looper rather than the creating thread's looper, so posts made from
     * background tasks still run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Public no-argument constructor, which the Android framework requires to recreate a fragment;
     * builder() uses it as well.
     */
    public HousesFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier as the current one and returns the one
        // it replaced; init_ must run while it is installed so that its
        // registerOnViewChangedListener call attaches this object to this notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that citySP, mApp, netHandler and imageUtils are already
        // set when the superclass onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps registrations made elsewhere after this point from
        // landing on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Makes this object usable as the HasViews source for onViewChanged; lookups search only the
     * fragment's own content view.
     */
    @Override
    public View findViewById(int id) {
        // A lookup before onCreateView, for example findViewById(R.id.lv) during onCreate, yields
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to build the view, and its result is kept whenever
        // it is non-null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback when the superclass returns null: inflate fragment_houses with attachToRoot
            // false, because the fragment framework adds the returned view to container itself;
            // passing container still gives the root its layout params.
            contentView_ = inflater.inflate(R.layout.fragment_houses, container, false);
        }
        return contentView_;
    }

    /**
     * Fills the superclass's injected fields, using getActivity() as the context, so it needs the
     * fragment to be attached already, which is the case in onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        citySP = new CitySP_(getActivity());
        // Registers with whichever notifier is current; onCreate makes that this instance's
        // notifier, so onViewChanged later fires for this fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application object comes from a static singleton, while netHandler and imageUtils
        // are fetched through getInstance_ with the activity as context.
        mApp = MainApp_.getInstance();
        netHandler = NetHandler_.getInstance_(getActivity());
        imageUtils = ImageUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on every listener registered with this notifier, here this fragment,
        // passing this as the HasViews source so all lookups go through the findViewById override
        // above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * builder().build() yields a HousesFragment_ whose arguments Bundle starts empty.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the inflated layout, which leaves
        // the field null. A view whose class does not match the cast throws ClassCastException at
        // that line.
        txtRecommendHouses = ((TextView) hasViews.findViewById(R.id.txt_recommend_houses));
        ivAdv = ((ImageView) hasViews.findViewById(R.id.iv_adv));
        img_country_build = ((ImageView) hasViews.findViewById(R.id.img_country_build));
        tvLocation = ((TextView) hasViews.findViewById(R.id.tv_location));
        txtEarnScoreDetail = ((TextView) hasViews.findViewById(R.id.txt_earn_score_detail));
        // my_couple, go_switch_city, go_recommend, view_couple, imgSearch, imgTop and rl_bl are
        // assigned without a cast, so any View subclass in the layout fits them.
        my_couple = hasViews.findViewById(R.id.my_couple);
        txtOthersActivities = ((TextView) hasViews.findViewById(R.id.txt_others_activities));
        llHotMore = ((LinearLayout) hasViews.findViewById(R.id.ll_hot_more));
        ivOthersActivities = ((ImageView) hasViews.findViewById(R.id.iv_others_activities));
        rlSelectCityBuild = ((LinearLayout) hasViews.findViewById(R.id.rl_select_city_build));
        ivEarnCommission = ((ImageView) hasViews.findViewById(R.id.iv_earn_commission));
        go_switch_city = hasViews.findViewById(R.id.go_switch_city);
        rlEarnScoreExternal = ((RelativeLayout) hasViews.findViewById(R.id.rl_earn_score_external));
        rlSearchBind = ((RelativeLayout) hasViews.findViewById(R.id.rl_search_bind));
        rlTop = ((RelativeLayout) hasViews.findViewById(R.id.rl_top));
        lvSearchResult = ((LoadDataListView) hasViews.findViewById(R.id.lv_search_result));
        txtEarnCommissionDetail = ((TextView) hasViews.findViewById(R.id.txt_earn_commission_detail));
        rlEarnCommission = ((RelativeLayout) hasViews.findViewById(R.id.rl_earn_commission));
        tvSearOk = ((TextView) hasViews.findViewById(R.id.tv_sear_ok));
        rlAdv = ((RelativeLayout) hasViews.findViewById(R.id.rl_adv));
        rlEarnScore = ((RelativeLayout) hasViews.findViewById(R.id.rl_earn_score));
        rlOthersTools = ((RelativeLayout) hasViews.findViewById(R.id.rl_others_tools));
        rlSearchHint = ((LinearLayout) hasViews.findViewById(R.id.rl_search_hint));
        ivOthersTools = ((ImageView) hasViews.findViewById(R.id.iv_others_tools));
        rlSearchBtn = ((RelativeLayout) hasViews.findViewById(R.id.rl_search_btn));
        // The field name and the layout id differ here (scrollView holds sv, and later listView
        // holds lv), so searching the layout by field name will not find them.
        scrollView = ((BorderScrollView) hasViews.findViewById(R.id.sv));
        ivRecommendHousesMore = ((ImageView) hasViews.findViewById(R.id.iv_recommend_houses_more));
        txtRecommendHousesMore = ((TextView) hasViews.findViewById(R.id.txt_recommend_houses_more));
        hsvRecommendHouses = ((HorizontalScrollView) hasViews.findViewById(R.id.hsv_recommend_houses));
        ivRecommendHousesCicle = ((ImageView) hasViews.findViewById(R.id.iv_recommend_houses_cicle));
        ivEarnScore = ((ImageView) hasViews.findViewById(R.id.iv_earn_score));
        hotNews = ((LinearLayout) hasViews.findViewById(R.id.hot_news));
        imgSearch = hasViews.findViewById(R.id.img_search);
        rlMessage = ((RelativeLayout) hasViews.findViewById(R.id.rl_message));
        txtOthersTools = ((TextView) hasViews.findViewById(R.id.txt_others_tools));
        txtSlideHint = ((TextView) hasViews.findViewById(R.id.txt_slide_hint));
        ivMessage = ((ImageView) hasViews.findViewById(R.id.iv_message));
        gv_choose_city = ((GridViewExt) hasViews.findViewById(R.id.gv_choose_city));
        rlSearchHorizontal = ((RelativeLayout) hasViews.findViewById(R.id.rl_search_horizontal));
        go_recommend = hasViews.findViewById(R.id.go_recommend);
        ivAdvClose = ((ImageView) hasViews.findViewById(R.id.iv_adv_close));
        ivSearchHint = ((ImageView) hasViews.findViewById(R.id.iv_search_hint));
        // Despite its prefix, this field holds a LinearLayout from notice_demo; txtHomeNoticePic
        // below likewise holds an ImageView.
        txtHomeNoticeDemo = ((LinearLayout) hasViews.findViewById(R.id.notice_demo));
        txtEarnCommission = ((TextView) hasViews.findViewById(R.id.txt_earn_commission));
        view_couple = hasViews.findViewById(R.id.view_couple);
        moreNews = ((TextView) hasViews.findViewById(R.id.more_news));
        txtAdv = ((TextView) hasViews.findViewById(R.id.txt_adv));
        rlSlideHint = ((RelativeLayout) hasViews.findViewById(R.id.rl_slide_hint));
        ivLocation = ((ImageView) hasViews.findViewById(R.id.iv_location));
        rlEarnCommissionExternal = ((RelativeLayout) hasViews.findViewById(R.id.rl_earn_commission_external));
        current_city_name = ((TextView) hasViews.findViewById(R.id.current_city_name));
        rlOthersActivities = ((RelativeLayout) hasViews.findViewById(R.id.rl_others_activities));
        tvSearchNum = ((TextView) hasViews.findViewById(R.id.tv_search_num));
        txtOthersToolsDetail = ((TextView) hasViews.findViewById(R.id.txt_others_tools_detail));
        floatingActionButton = ((ImageView) hasViews.findViewById(R.id.floating));
        txtLocation = ((TextView) hasViews.findViewById(R.id.txt_location));
        vpPublicity = ((ViewPager) hasViews.findViewById(R.id.vp_publicity));
        llEarnButtons = ((LinearLayout) hasViews.findViewById(R.id.ll_earn_buttons));
        rlIndCity = ((RelativeLayout) hasViews.findViewById(R.id.rl_ind_city));
        rlUnread = ((RelativeLayout) hasViews.findViewById(R.id.rl_unread));
        tvCity = ((TextView) hasViews.findViewById(R.id.tv_city));
        rlBody = ((RelativeLayout) hasViews.findViewById(R.id.rl_body));
        listView = ((ListViewExt) hasViews.findViewById(R.id.lv));
        txtUnread = ((TextView) hasViews.findViewById(R.id.txt_unread));
        rlRecommendHouses = ((RelativeLayout) hasViews.findViewById(R.id.rl_recommend_houses));
        txtEarnScore = ((TextView) hasViews.findViewById(R.id.txt_earn_score));
        rlIndBuild = ((RelativeLayout) hasViews.findViewById(R.id.rl_ind_build));
        circleIndicator = ((CirclePageIndicator) hasViews.findViewById(R.id.circle_indicator));
        txtSearchHint = ((TextView) hasViews.findViewById(R.id.txt_search_hint));
        txtHomeNotice = ((MarqueeTextView) hasViews.findViewById(R.id.notice));
        ivRecommendHouses = ((ImageView) hasViews.findViewById(R.id.iv_recommend_houses));
        rlSearch = ((RelativeLayout) hasViews.findViewById(R.id.rl_search));
        llRecommendHouses = ((LinearLayout) hasViews.findViewById(R.id.ll_recommend_houses));
        imgTop = hasViews.findViewById(R.id.img_top);
        txtHomeNoticePic = ((ImageView) hasViews.findViewById(R.id.notice_pic));
        txtOthersActivitiesDetail = ((TextView) hasViews.findViewById(R.id.txt_others_activities_detail));
        rl_bl = hasViews.findViewById(R.id.rl_bl);
        llLocation = ((LinearLayout) hasViews.findViewById(R.id.ll_location));
        edtSearchString = ((EditText) hasViews.findViewById(R.id.edt_search_string));
        llOthers = ((LinearLayout) hasViews.findViewById(R.id.ll_others));
        img_chou_jiang = ((ImageView) hasViews.findViewById(R.id.img_chou_jiang));
        ivSlideHint = ((ImageView) hasViews.findViewById(R.id.iv_slide_hint));
        {
            // Each block looks the view up again and attaches a listener only if the view exists,
            // so a layout missing an id simply gets no handler instead of crashing; each listener
            // forwards to the superclass method named after that view.
            View view = hasViews.findViewById(R.id.rl_others_activities);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.rlOthersActivities();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_adv_close);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.ivAdvClose();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.my_couple);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.myCouple();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_earn_commission_external);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.rlEarnCommissionExternal();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.go_recommend);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.goRecommend();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.img_country_build);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.imgCountryBuild();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_search);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.rlSearch();
                    }
                });
            }
        }
        {
            // ll_select_city and ll_select_building are not kept in fields; they are looked up
            // only to receive click listeners.
            View view = hasViews.findViewById(R.id.ll_select_city);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.llSelectCity();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.img_top);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.imgTop();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_message);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.rlMessage();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tv_location);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.tvLocation();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_earn_score_external);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.rlEarnScoreExternal();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_recommend_houses_more);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.ivRecommendHousesMore();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.go_switch_city);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.goSwitchCity();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.more_news);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.moreNews();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_select_building);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.llSelectBuilding();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.img_search);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.imgSearch();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.vp_publicity);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.vpPublicity();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_hot_more);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HousesFragment_.this.llHotMore();
                    }
                });
            }
        }
        // Called last so that every field and listener above is in place before afterViews uses
        // them; it runs on each onViewChanged call, meaning each time the fragment's view is
        // created.
        afterViews();
    }

    /**
     * The UI-thread wrappers return at once, and the superclass body runs later on the main
     * thread, even when the caller is already on it. Code right after such a call therefore cannot
     * rely on its effect.
     */
    @Override
    public void dismissProcessingDialogForUIThread() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.dismissProcessingDialogForUIThread();
            }
        });
    }

    @Override
    public void showProcessingDialogForUIThread() {
        // Runnables posted from one thread run in the order they were posted, so
        // showProcessingDialogForUIThread followed by dismissProcessingDialogForUIThread from the
        // same thread keeps that order on the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.showProcessingDialogForUIThread();
            }
        });
    }

    /**
     * Posting lets a background body, such as one filling the city data, trigger the city list
     * display without touching views off the main thread.
     */
    @Override
    public void showCityList() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.showCityList();
            }
        });
    }

    @Override
    public void setTitle() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.setTitle();
            }
        });
    }

    @Override
    public void goBackMainThreadBanner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.goBackMainThreadBanner();
            }
        });
    }

    /**
     * count is final so the anonymous Runnable can capture it; the superclass receives the value
     * as it was at call time, not at run time.
     */
    @Override
    public void setMyMessageUnreadUi(final String count) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.setMyMessageUnreadUi(count);
            }
        });
    }

    @Override
    public void goBackMainThreadNotice() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.goBackMainThreadNotice();
            }
        });
    }

    @Override
    public void setHotNewsLyaout() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.setHotNewsLyaout();
            }
        });
    }

    /**
     * doBindData is posted rather than run inline, so a caller on a worker thread still gets the
     * binding done on the main thread, after any runnables already queued.
     */
    @Override
    public void doBindData() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.doBindData();
            }
        });
    }

    @Override
    public void switchPage() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HousesFragment_.super.switchPage();
            }
        });
    }

    /**
     * The background wrappers run the superclass body on a BackgroundExecutor worker with zero
     * delay and return at once. Views must not be touched from the body itself; the handler-posted
     * methods above are the route back to the main thread.
     */
    @Override
    public void getNewsNum() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                // A Throwable from the body is handed to the process's default uncaught exception
                // handler together with the worker thread, so the failure surfaces as it would on
                // an ordinary thread instead of stopping inside the executor.
                try {
                    HousesFragment_.super.getNewsNum();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void queryHotNews() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.queryHotNews();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getCityFromServer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.getCityFromServer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * companyId is captured as final; the worker thread reads that captured value when the task
     * runs, not any later value the caller holds.
     */
    @Override
    public void getBuilingCityByCompanyId(final String companyId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.getBuilingCityByCompanyId(companyId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doLoadHouseNoticeData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.doLoadHouseNoticeData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * cityName is captured the same way as companyId above, so the query uses the name given at
     * call time.
     */
    @Override
    public void queryDefaultCity(final String cityName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.queryDefaultCity(cityName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Loading and binding run on the worker; any UI step inside the superclass body needs to go
     * through a posted method such as doBindData to reach the main thread.
     */
    @Override
    public void doLoadDataAndBindData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.doLoadDataAndBindData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setMyMessageIndicator() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.setMyMessageIndicator();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doLoadHouseBannerData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.doLoadHouseBannerData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getJumpUrl() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HousesFragment_.super.getJumpUrl();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Holds the Bundle that becomes the fragment's arguments; the constructor is private, so
     * builder() is the only way to get one.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            // The Bundle starts empty and this builder declares no setter, so fragments built here
            // receive an empty arguments Bundle.
            args_ = new Bundle();
        }

        /**
         * The declared return type is HousesFragment, but the object is always a HousesFragment_,
         * so the lifecycle overrides and thread routing above still apply.
         */
        public HousesFragment build() {
            HousesFragment_ fragment_ = new HousesFragment_();
            // Calling build twice on one builder passes the same args_ object to both fragments.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
