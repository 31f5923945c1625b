/*
 * Lets the user pick one of five fixed server URLs and save the choice through the presenter. Each
 * of five tappable rows sets serverUrl and shows only its own check mark. Five arrow icons each
 * open or close a country list below them with a rotation animation, and the regionNCollapsed
 * flags track which lists are open. The save listener on the title view reads serverUrl, warns
 * when nothing has been picked, and otherwise passes the URL to the presenter. onCreate must bind
 * the views before setupViews runs, because every listener and list setup uses the bound fields.
 */
package com.beltezo.rfidlock.activity.settings;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.settings.ServerContract;
import com.beltezo.rfidlock.customview.TitleView;
import com.beltezo.rfidlock.model.ServerListEntity;
import com.beltezo.rfidlock.presenter3.ServerListPresenter;
import com.beltezo.rfidlock.view.RegionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the five expand arrows and as the view side of the server
 * contract that is handed to the presenter.
 */
public class ChangeServerActivity extends AppCompatActivity implements View.OnClickListener, ServerContract.ServerView {

    /**
     * Check marks, one per server row. Each row tap hides all five first and then shows its own,
     * so only one is visible after any tap.
     */
    @BindView(R.id.img_check1)
    ImageView img1;
    @BindView(R.id.img_check2)
    ImageView img2;
    @BindView(R.id.img_check3)
    ImageView img3;
    @BindView(R.id.img_check4)
    ImageView img4;
    @BindView(R.id.img_check5)
    ImageView img5;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv5)
    TextView tv5;
    /**
     * Arrow icons. Each rotation (0 or 180 degrees) reflects whether the matching list below it is
     * open.
     */
    @BindView(R.id.img_detail1)
    ImageView detail1;
    @BindView(R.id.img_detail2)
    ImageView detail2;
    @BindView(R.id.img_detail3)
    ImageView detail3;
    @BindView(R.id.img_detail4)
    ImageView detail4;
    @BindView(R.id.img_detail5)
    ImageView detail5;
    /**
     * Tappable server rows. Row N selects the Nth URL and check mark imgN.
     */
    @BindView(R.id.aty_choose_serve_check1)
    LinearLayout linearLayout1;
    @BindView(R.id.aty_choose_serve_check2)
    LinearLayout linearLayout2;
    @BindView(R.id.aty_choose_serve_check3)
    LinearLayout linearLayout3;
    @BindView(R.id.aty_choose_serve_check4)
    LinearLayout linearLayout4;
    @BindView(R.id.aty_choose_serve_check5)
    LinearLayout linearLayout5;

    /**
     * Country lists that the matching arrow shows or hides. Index N pairs with detailN and
     * regionNCollapsed.
     */
    @BindView(R.id.rv1)
    RecyclerView rv1;
    @BindView(R.id.rv2)
    RecyclerView rv2;
    @BindView(R.id.rv3)
    RecyclerView rv3;
    @BindView(R.id.rv4)
    RecyclerView rv4;
    @BindView(R.id.rv5)
    RecyclerView rv5;

    // true while the matching list is collapsed; the next click expands it
    boolean region1Collapsed = true;
    boolean region2Collapsed = true;
    boolean region3Collapsed = true;
    boolean region4Collapsed = true;
    boolean region5Collapsed = true;

    /**
     * Created in onCreate. It receives the chosen URL when the user saves.
     */
    ServerContract.ServerPresenter presenter;
    /**
     * Null until a row is tapped, then holds the URL of the last tapped row. The save handler will
     * not save while it is null.
     */
    private String serverUrl;
    TitleView titleView;


    /**
     * Wires all click handling and fills the lists. It calls hideCheckmarks first so the screen
     * opens with no server marked, which matches serverUrl still being null.
     */
    private void setupViews() {
        hideCheckmarks();

        // All arrows share one listener, the activity's onClick, which tells them apart by view
        // id.
        detail1.setOnClickListener(this);
        detail2.setOnClickListener(this);
        detail3.setOnClickListener(this);
        detail4.setOnClickListener(this);
        detail5.setOnClickListener(this);

        // Each row handler clears all marks, then records its URL and shows its own mark. Clearing
        // first leaves a single mark when the user switches rows; for example, tapping row 2 after
        // row 4 hides img4 and shows img2.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckmarks();
                serverUrl = "http://203.0.113.1:80/";
                img1.setVisibility(View.VISIBLE);
            }
        });

        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckmarks();
                serverUrl = "http://203.0.113.2:80/";
                img2.setVisibility(View.VISIBLE);
            }
        });

        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckmarks();
                serverUrl = "http://203.0.113.3:80/";
                img3.setVisibility(View.VISIBLE);
            }
        });

        linearLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckmarks();
                serverUrl = "http://203.0.113.4:80/";
                img4.setVisibility(View.VISIBLE);
            }
        });

        linearLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckmarks();
                serverUrl = "http://203.0.113.5:80/";
                img5.setVisibility(View.VISIBLE);
            }
        });

        // Each list is filled once here. The order of these calls does not matter because each one
        // uses its own RecyclerView and list.
        setupAsiaList();
        setupAmericaList();
        setupAfricaList();
        setupMiddleEastList();
        setupEuropeList();
    }

    /**
     * Gives rv1 a vertical linear layout and an adapter over 22 names read from string resources,
     * so the text follows the device language.
     */
    void setupAsiaList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv1.setLayoutManager(linearLayoutManager);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.China));
        list.add(getString(R.string.Singapore));
        list.add(getString(R.string.Japan));
        list.add(getString(R.string.HongKong));
        list.add(getString(R.string.Mongolia));
        list.add(getString(R.string.Taiwan));
        list.add(getString(R.string.Korea));
        list.add(getString(R.string.Indonesia));
        list.add(getString(R.string.Philippines));
        list.add(getString(R.string.Thailand));
        list.add(getString(R.string.Laos));
        list.add(getString(R.string.Vietnam));
        list.add(getString(R.string.Cambodia));
        list.add(getString(R.string.Myanmar));
        list.add(getString(R.string.Bangladesh));
        list.add(getString(R.string.India));
        list.add(getString(R.string.Pakistan));
        list.add(getString(R.string.NewZealand));
        list.add(getString(R.string.Australia));
        list.add(getString(R.string.Papua));
        list.add(getString(R.string.SolomonIslands));
        list.add(getString(R.string.EastTimor));


        // The lists only display names. In this class, serverUrl is set only by the row layouts,
        // not by these lists.
        RegionAdapter adapter = new RegionAdapter(this, list);
        rv1.setAdapter(adapter);

    }

    /**
     * Same pattern as setupAsiaList, filling rv2 with 37 names.
     */
    void setupAmericaList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv2.setLayoutManager(linearLayoutManager);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.Bahamas));
        list.add(getString(R.string.Belize));
        list.add(getString(R.string.USA));
        list.add(getString(R.string.Bolivia));
        list.add(getString(R.string.Brazil));
        list.add(getString(R.string.Barbados));
        list.add(getString(R.string.Canada));
        list.add(getString(R.string.Colombia));
        list.add(getString(R.string.Chile));
        list.add(getString(R.string.CostaRica));
        list.add(getString(R.string.Cuba));
        list.add(getString(R.string.Venezuela));
        list.add(getString(R.string.ElSalvador));
        list.add(getString(R.string.Ecuador));
        list.add(getString(R.string.Grenada));
        list.add(getString(R.string.Guatemala));
        list.add(getString(R.string.Guyana));
        list.add(getString(R.string.Honduras));
        list.add(getString(R.string.Haiti));
        list.add(getString(R.string.Jamaica));
        list.add(getString(R.string.Mexico));
        list.add(getString(R.string.SaintLucia));
        list.add(getString(R.string.Nicaragua));
        list.add(getString(R.string.Panama));
        list.add(getString(R.string.Peru));
        list.add(getString(R.string.Uruguay));
        list.add(getString(R.string.Paraguay));
        list.add(getString(R.string.Suriname));
        list.add(getString(R.string.Dominica));
        list.add(getString(R.string.SaintVincent));
        list.add(getString(R.string.Grenadines));
        list.add(getString(R.string.Trinidad));
        list.add(getString(R.string.Tobago));
        list.add(getString(R.string.Antigua));
        list.add(getString(R.string.Barbuda));
        list.add(getString(R.string.SaintKitts));
        list.add(getString(R.string.Nevis));


        RegionAdapter adapter = new RegionAdapter(this, list);
        rv2.setAdapter(adapter);
    }

    /**
     * Same pattern as setupAsiaList, filling rv3 with 18 names.
     */
    void setupAfricaList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv3.setLayoutManager(linearLayoutManager);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.Mauritania));
        list.add(getString(R.string.Libya));
        list.add(getString(R.string.Tunisia));
        list.add(getString(R.string.Algeria));
        list.add(getString(R.string.Morocco));
        list.add(getString(R.string.Mali));
        list.add(getString(R.string.Guinea));
        list.add(getString(R.string.SierraLeone));
        list.add(getString(R.string.Liberia));
        list.add(getString(R.string.CôtedIvoire));
        list.add(getString(R.string.Ghana));
        list.add(getString(R.string.Togo));
        list.add(getString(R.string.Benin));
        list.add(getString(R.string.Cameroon));
        list.add(getString(R.string.CentralAfrica));
        list.add(getString(R.string.Sudan));
        list.add(getString(R.string.SouthAfrica));
        list.add(getString(R.string.Congo));

        RegionAdapter adapter = new RegionAdapter(this, list);
        rv3.setAdapter(adapter);
    }

    /**
     * Same pattern as setupAsiaList, filling rv4 with 13 names.
     */
    void setupMiddleEastList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv4.setLayoutManager(linearLayoutManager);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.Saudi));
        list.add(getString(R.string.Yemen));
        list.add(getString(R.string.UnitedArabEmirates));
        list.add(getString(R.string.Iran));
        list.add(getString(R.string.Afghanistan));
        list.add(getString(R.string.Iraq));
        list.add(getString(R.string.Israel));
        list.add(getString(R.string.Syria));
        list.add(getString(R.string.Turkey));
        list.add(getString(R.string.Georgia));
        list.add(getString(R.string.Turkmenistan));
        list.add(getString(R.string.Uzbekistan));
        list.add(getString(R.string.Kazakhstan));

        RegionAdapter adapter = new RegionAdapter(this, list);
        rv4.setAdapter(adapter);
    }

    /**
     * Same pattern as setupAsiaList, filling rv5 with 44 names.
     */
    void setupEuropeList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv5.setLayoutManager(linearLayoutManager);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.Finland));
        list.add(getString(R.string.Sweden));
        list.add(getString(R.string.Norway));
        list.add(getString(R.string.Iceland));
        list.add(getString(R.string.Denmark));
        list.add(getString(R.string.FaroeIslands));
        list.add(getString(R.string.Estonia));
        list.add(getString(R.string.Latvia));
        list.add(getString(R.string.Lithuania));
        list.add(getString(R.string.Belarus));
        list.add(getString(R.string.Russia));
        list.add(getString(R.string.Ukraine));
        list.add(getString(R.string.Moldova));
        list.add(getString(R.string.Poland));
        list.add(getString(R.string.CzechRepublic));
        list.add(getString(R.string.Slovakia));
        list.add(getString(R.string.Hungary));
        list.add(getString(R.string.Germany));
        list.add(getString(R.string.Austria));
        list.add(getString(R.string.Switzerland));
        list.add(getString(R.string.Liechtenstein));
        list.add(getString(R.string.UK));
        list.add(getString(R.string.Ireland));
        list.add(getString(R.string.Netherlands));
        list.add(getString(R.string.Belgium));
        list.add(getString(R.string.Luxembourg));
        list.add(getString(R.string.France));
        list.add(getString(R.string.Monaco));
        list.add(getString(R.string.Romania));
        list.add(getString(R.string.Bulgaria));
        list.add(getString(R.string.Serbia));
        list.add(getString(R.string.Macedonia));
        list.add(getString(R.string.Albania));
        list.add(getString(R.string.Greece));
        list.add(getString(R.string.Croatia));
        list.add(getString(R.string.Bosnia));
        list.add(getString(R.string.Herzegovina));
        list.add(getString(R.string.Italy));
        list.add(getString(R.string.Vatican));
        list.add(getString(R.string.SanMarino));
        list.add(getString(R.string.Malta));
        list.add(getString(R.string.Spain));
        list.add(getString(R.string.Portugal));
        list.add(getString(R.string.Andorra));

        RegionAdapter adapter = new RegionAdapter(this, list);
        rv5.setAdapter(adapter);
    }

    /**
     * Toggles one region per arrow tap. When the region is collapsed, it marks it open, shows its
     * list and rotates the arrow to 180 degrees over 300 ms. Otherwise it hides the list with
     * GONE, which frees its space, and rotates the arrow back to zero. ObjectAnimator starts from
     * the current rotation, so a tap during a running animation turns the arrow back from wherever
     * it is.
     */
    @Override
    public void onClick(View v) {
        // Ids other than the five arrows match no case and cause no action.
        switch (v.getId()) {
            case R.id.img_detail1:
                if (region1Collapsed) {
                    region1Collapsed = false;
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail1, "rotation", 180);
                    anim.setDuration(300);
                    anim.start();
                    rv1.setVisibility(View.VISIBLE);
                } else {
                    region1Collapsed = true;
                    rv1.setVisibility(View.GONE);
                    // As a float, -0.0f compares equal to 0, so the arrow ends upright.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail1, "rotation", -0.0f);
                    anim.setDuration(300);
                    anim.start();
                }
                break;

            case R.id.img_detail2:
                if (region2Collapsed) {
                    region2Collapsed = false;
                    rv2.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail2, "rotation", 180);
                    anim.setDuration(300);
                    anim.start();
                } else {
                    region2Collapsed = true;
                    rv2.setVisibility(View.GONE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail2, "rotation", -0.0f);
                    anim.setDuration(300);
                    anim.start();
                }
                break;

            case R.id.img_detail3:
                if (region3Collapsed) {
                    region3Collapsed = false;
                    rv3.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail3, "rotation", 180);
                    anim.setDuration(300);
                    anim.start();
                } else {
                    region3Collapsed = true;
                    rv3.setVisibility(View.GONE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail3, "rotation", -0.0f);
                    anim.setDuration(300);
                    anim.start();
                }
                break;
            case R.id.img_detail4:
                if (region4Collapsed) {
                    region4Collapsed = false;
                    rv4.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail4, "rotation", 180);
                    anim.setDuration(300);
                    anim.start();
                } else {
                    region4Collapsed = true;
                    rv4.setVisibility(View.GONE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail4, "rotation", -0.0f);
                    anim.setDuration(300);
                    anim.start();
                }
                break;

            case R.id.img_detail5:
                if (region5Collapsed) {
                    region5Collapsed = false;
                    rv5.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail5, "rotation", 180);
                    anim.setDuration(300);
                    anim.start();
                } else {
                    region5Collapsed = true;
                    rv5.setVisibility(View.GONE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(detail5, "rotation", -0.0f);
                    anim.setDuration(300);
                    anim.start();
                }
                break;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so each mark keeps its space and the row text does not shift
     * when the marks change.
     */
    void hideCheckmarks() {
        img1.setVisibility(View.INVISIBLE);
        img2.setVisibility(View.INVISIBLE);
        img3.setVisibility(View.INVISIBLE);
        img4.setVisibility(View.INVISIBLE);
        img5.setVisibility(View.INVISIBLE);

    }

    /**
     * Order matters here: the layout must be set before binding, and binding must happen before
     * setupViews, which reads every bound field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_serve);
        ButterKnife.bind(this);
        // Looks up the same view id that ButterKnife has already bound to img1.
        img1 = (ImageView) findViewById(R.id.img_check1);
        // The activity is passed twice, once as the context and once as the view that receives
        // callbacks.
        presenter = new ServerListPresenter(this, this);

        titleView = (TitleView) findViewById(R.id.titleView);
        // Labels the right side of the title as the save action.
        titleView.setRightText(R.string.save);

        // Saving is handled by a listener registered on the title view itself.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no row has been tapped yet, only a warning toast appears and nothing is sent.
                if (serverUrl == null) {
                    Toast.makeText(ChangeServerActivity.this, getString(R.string.not_selected), Toast.LENGTH_SHORT).show();
                } else
                {
                    // The success toast is shown straight after this call, without waiting for any
                    // callback from the presenter.
                    presenter.modifyServerAddress("server", "server", serverUrl);
                    Toast.makeText(ChangeServerActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The right image gets a listener with an empty body, so tapping it has no effect here.
        titleView.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setupViews();
    }

    /**
     * The presenter's message, progress and list callbacks all have empty bodies, so they leave
     * the screen unchanged.
     */
    @Override
    public void showMessage(String s) {

    }

    @Override
    public void showMessage(int r) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void showProgress(int resId, boolean cancelable) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void updateList() {

    }

    @Override
    public void load(List<? extends ServerListEntity> data) {

    }

    /**
     * Opens the login screen and finishes this activity, so pressing back does not return here.
     */
    @Override
    public void navigateToLogin() {
        Intent intent = new Intent();
        intent.setClass(ChangeServerActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
