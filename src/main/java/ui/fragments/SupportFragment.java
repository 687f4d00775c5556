/*
 * Builds a support screen showing a country's support title, URL, phone and email, the app
 * version, and optional tutorial-video and user-manual entries that depend on the current user's
 * product id and language id. setMyContentView runs the steps in a fixed order: pick the country,
 * bind views, fill them, attach click handlers, then apply gender-based images and colours.
 * mCountry and mVideoUri are filled by the setup steps and read again by the click handlers when
 * they fire, so later changes to them take effect without rebinding. Tapping the country row opens
 * CountriesFragment with a callback that ends in onSelectCountry, which stores the choice on the
 * user, sends the user settings and refills the screen. Tapping the manual icon runs a second
 * product/language switch to pick a PDF file name and opens PdfViewFrag with it.
 */
package ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;
import com.github.barteksc.pdfviewer.PDFView;

import services.objects.response.ResponseSetUserSettings;

import ui.activities.MainActivity;
import ui.interfaces.ISelectCountryListener;

import utils.GeneralMethods;
import utils.Utils;
import utils.consts.IntentExtras;
import utils.global.Country;
import utils.global.DBManager;
import utils.global.Language;
import utils.global.SilknApplication;
import utils.global.User;

/**
 * All view fields are null until setMyContentView calls initReference, so every method that
 * touches them depends on that call having run first.
 */
public class SupportFragment extends ABaseFragment {

    /**
     * Prefix of the version line; setData joins it to the app version with one space, so a version
     * of 1.2 is shown as "ver. 1.2".
     */
    private static final String VERSION = "ver.";

    private TextView mTitle;

    private TextView mUrl;

    private TextView mPhone;

    private TextView mEmail;

    private ImageView mIvVideo;

    /**
     * The clickable row that opens the country list; its background is chosen in setGuiByGender.
     */
    private RelativeLayout mRlCountrySelect;

    /**
     * Container around the country picker, shown only while the current user has no country of
     * their own.
     */
    private LinearLayout mLlCountrySelectLayout;

    private LinearLayout mLlUserManual;

    private LinearLayout mLlVideo;

    private ImageView mIvUserManual;

    private TextView mTvVersion;

    /**
     * Country whose support contacts are displayed; set before the views are filled and replaced
     * in onSelectCountry, and the contact click handlers read it at click time.
     */
    private Country mCountry;

    /**
     * Address of the tutorial video for the current product and language; null means the video row
     * is hidden. Written by setUserManualVisibility and read by the video icon's click handler.
     */
    private String mVideoUri;

    private PDFView mPdfView;

    @Override
    protected View setMyContentView() {

        // Inflating with a null parent drops the layout params declared on the XML root, which is
        // why the next line sets MATCH_PARENT in both directions by hand.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.support_layout, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The country must be chosen before setData, because setData dereferences mCountry without
        // a null check.
        loadCountryDataIfNeeded();
        initReference(rootView);
        setData();
        setListeners();
        setGuiByGender();
        return rootView;
    }

    /**
     * Chooses which country's support contacts to show. The user's own country wins. Otherwise a
     * default country is looked up by the user's language id. Both paths call getCurrentUser() without
     * a null check, so a user must exist when this fragment is built.
     */
    private void loadCountryDataIfNeeded() {
        // take the country of the user
        if (SilknApplication.getInstance().getCurrentUser().getCountry() != null) {
            mCountry = SilknApplication.getInstance().getCurrentUser().getCountry();
        } else {
            // take default data by language id
            mCountry = DBManager.getDefaultCountry(SilknApplication.getInstance().getCurrentUser().getLanguage()
                                                                  .getLanguageId());
        }
    }

    /**
     * Binds every view field by id; it has to run before setData, setListeners and setGuiByGender,
     * which all dereference these fields.
     */
    private void initReference(View rootView) {
        mTitle = (TextView) rootView.findViewById(R.id.tv_support_title);
        mUrl = (TextView) rootView.findViewById(R.id.tv_support_url);
        mPhone = (TextView) rootView.findViewById(R.id.tv_support_phone);
        mEmail = (TextView) rootView.findViewById(R.id.tv_support_email);
        mRlCountrySelect = (RelativeLayout) rootView.findViewById(R.id.rl_support_country);
        mLlCountrySelectLayout = (LinearLayout) rootView.findViewById(R.id.ll_support_country);
        mLlUserManual = (LinearLayout) rootView.findViewById(R.id.ll_support_userManual);
        mLlVideo = (LinearLayout) rootView.findViewById(R.id.ll_support_video);
        mIvVideo = (ImageView) rootView.findViewById(R.id.iv_support_video);
        mIvUserManual = (ImageView) rootView.findViewById(R.id.iv_support_userManual);
        mTvVersion = (TextView) rootView.findViewById(R.id.tv_support_version);
    }

    /**
     * Fills the screen from mCountry and the current user. It runs once during view creation and
     * again from onSelectCountry, so every value it sets, including both visibility decisions, is
     * recomputed on each call.
     */
    private void setData() {
        mTitle.setText(mCountry.getSupportTitle());
        mUrl.setText(mCountry.getSupportUrl());
        mPhone.setText(mCountry.getSupportPhone());
        mEmail.setText(mCountry.getSupportEmail());
        // String.format with %s accepts whatever getApplicationVersion returns, joining it after
        // the prefix with a single space.
        mTvVersion.setText(String.format("%s %s", VERSION, Utils.getApplicationVersion()));
        // Depends on the user's stored country, not on mCountry: when the country came from the
        // language default, the user's country is still null and the picker stays visible; once
        // onSelectCountry stores one, this turns GONE.
        mLlCountrySelectLayout
                .setVisibility((SilknApplication.getInstance().getCurrentUser().getCountry() != null) ? View.GONE
                                       : View.VISIBLE);
        setUserManualVisibility();
    }

    /**
     * Decides two things from the user's product id and language id: whether the user-manual row
     * is visible and which video address, if any, goes into mVideoUri. Each language test is an
     * isIdInArray membership check against a fixed list, and within a chain of tests the first
     * match wins. An unknown product, a null user or a user without a product hides the manual
     * row.
     */
    private void setUserManualVisibility() {
        boolean userManualVisibility = true;
        User user = SilknApplication.getInstance().getCurrentUser();
        // Only in this branch is mVideoUri reset to null; when the user or product is missing,
        // mVideoUri keeps whatever value it held from an earlier call.
        if (user != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null) {
            // init video uri
            mVideoUri = null;
            // get language id && porduct id
            final int languageId = SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId();
            // Both ids are read once here and drive every case below; getLanguage() is
            // dereferenced without a null check.
            final int productId = SilknApplication.getInstance().getCurrentUser().getSilknProduct().getProductId();
            // userManualVisibility starts as true, so a case that never assigns it leaves the
            // manual row visible for every language.
            switch (productId) {
                // These three ids share one case body: they differ only in which languages show
                // the manual, while the video chain is the same for all three. Example: the
                // express id with fr_CA passes the four-language manual list, so the manual is
                // visible, and matches the first video test, so that first address is used.
                case IntentExtras.SILKN_GLIDE_RAPID_ID:
                case IntentExtras.SILKN_GLIDE_EXPRESS_ID:
                case IntentExtras.SILKN_GLIDE_FAST_ID:
                    if (productId == IntentExtras.SILKN_GLIDE_FAST_ID) {
                        userManualVisibility = Language.eLanguages.isIdInArray(languageId,
                                new Language.eLanguages[]{Language.eLanguages.en_US});
                    } else {
                        userManualVisibility = Language.eLanguages.isIdInArray(languageId,
                                new Language.eLanguages[]{Language.eLanguages.en_US, Language.eLanguages.fr_CA,
                                        Language.eLanguages.es_US, Language.eLanguages.pt_BR});
                    }

                    // Ordered chain in which the first matching list sets the address; a language
                    // in none of the lists, such as en_US, reaches the final else and gets the
                    // fallback video.
                    if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_US, Language.eLanguages.fr_CA, Language.eLanguages.pt_BR})) {
                        mVideoUri = "http://youtu.be/dkda10dh7rc";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.fr_FR})) {
                        mVideoUri = "http://youtu.be/YXAa9vCEnoM";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_ES, Language.eLanguages.es_US})) {
                        mVideoUri = "http://youtu.be/zqvCJ8Pxu98";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.it_IT})) {
                        mVideoUri = "http://youtu.be/V0U6oCTgwPQ";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.de_DE})) {
                        mVideoUri = "http://youtu.be/ZBJsc9cXPDM";
                    } else {
                        mVideoUri = "http://youtu.be/EPQL5XCZLB4";
                    }
                    break;
                // Here the manual is shown for every language except the four listed, the reverse
                // of the inclusion lists used by most other cases.
                case IntentExtras.SILKN_INFINITY_ID:
                    userManualVisibility = !Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.iw_IL, Language.eLanguages.ar,
                                    Language.eLanguages.ja_JP, Language.eLanguages.ko_KR});
                    if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.fr_FR, Language.eLanguages.fr_CA})) {
                        mVideoUri = "https://youtu.be/p_noRnG78Jg";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_ES, Language.eLanguages.es_US})) {
                        mVideoUri = "https://youtu.be/scNYIFdBWkQ";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.de_DE})) {
                        mVideoUri = "https://youtu.be/X7z9RmxuR7E";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.zh_CN, Language.eLanguages.zh_TW})) {
                        mVideoUri = "https://youtu.be/r_SYzHZHYjI";
                    } else {
                        mVideoUri = "https://youtu.be/ISsX_s2SRDM";
                    }
                    break;
                // The video address is fixed for every language; only the manual row depends on
                // the language.
                case IntentExtras.SILKN_FLASH_AND_GO_EXPRESS_ID:
                    mVideoUri = "https://youtu.be/dhXl00JzHTY";
                    userManualVisibility = Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.en_US, Language.eLanguages.fr_CA,
                                    Language.eLanguages.fr_FR, Language.eLanguages.es_US,
                                    Language.eLanguages.es_ES});
                    break;
                // userManualVisibility is never assigned in this case, so the manual row stays
                // visible for every language and only the video varies.
                case IntentExtras.SILKN_MOTION_ID:
                    if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.nl_NL})) {
                        mVideoUri = "https://youtu.be/r3BnUJ5-WA8";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_ES, Language.eLanguages.es_US})) {
                        mVideoUri = "https://youtu.be/xs1IPbPtJpk";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.de_DE})) {
                        mVideoUri = "https://youtu.be/YFuY0b8dBlc";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.fr_CA, Language.eLanguages.fr_FR})) {
                        mVideoUri = "https://youtu.be/AIzB-DPptWk";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.it_IT})) {
                        mVideoUri = "https://youtu.be/944Y164UnWw";
                    } else {
                        mVideoUri = "https://youtu.be/giAEEsnhPYA";
                    }
                    break;
                // No video for this product; the manual is visible when the language is in either
                // of the two OR-ed lists, for example fr_CA or zh_TW.
                case IntentExtras.SILKIN_FNG_PRO_ID:
                    mVideoUri = null;
                    userManualVisibility = Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.en_US, Language.eLanguages.fr_FR,
                                    Language.eLanguages.fr_CA, Language.eLanguages.es_US,
                                    Language.eLanguages.es_ES})
                            || Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.zh_CN, Language.eLanguages.zh_TW});
                    break;
                // One video for every language; the manual is hidden only for the three listed
                // languages.
                case IntentExtras.SILKIN_JEWEL_ID:
                    mVideoUri = "https://youtu.be/Meifj_S9e7k";
                    userManualVisibility = !Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.iw_IL, Language.eLanguages.ar,
                                    Language.eLanguages.ko_KR});
                    break;
                // No video; the manual is shown only for the five listed languages.
                case IntentExtras.SILKIN_FLASH_AND_GO_JEWEL_ID:
                    mVideoUri = null;
                    userManualVisibility = Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.en_US, Language.eLanguages.fr_CA,
                                    Language.eLanguages.fr_FR, Language.eLanguages.es_ES,
                                    Language.eLanguages.es_US});
                    break;
                // Manual visibility and video choice are decided separately: a de_DE user both
                // passes the manual list and matches the German video test, while tr_TR fails the
                // manual list but still gets its own video.
                case IntentExtras.SILKN_GLIDE_UNISEX_ID:
                    userManualVisibility = Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.en_US, Language.eLanguages.fr_FR,
                                    Language.eLanguages.fr_CA, Language.eLanguages.de_DE,
                                    Language.eLanguages.hu_HU, Language.eLanguages.cs_CZ,
                                    Language.eLanguages.sl_SI, Language.eLanguages.pl_PL});

                    // set video uri by languagid
                    if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.fr_FR, Language.eLanguages.fr_CA})) {
                        mVideoUri = "https://youtu.be/GzhbhfVRDI8";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_ES, Language.eLanguages.es_US})) {
                        mVideoUri = "https://youtu.be/UOO8209OMGA";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.de_DE})) {
                        mVideoUri = "https://youtu.be/3C3RwLJlrnY";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.tr_TR})) {
                        mVideoUri = "https://youtu.be/mAUZxOESUSc";
                    } else {
                        mVideoUri = "https://www.youtube.com/watch?v=hEhODv58Tts";
                    }
                    break;
                // Exclusion list, so the manual is hidden for the seven listed languages and shown
                // for all others.
                case IntentExtras.SILKN_GLIDE_MEN_ONLY_ID:
                    userManualVisibility = !Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.tr_TR, Language.eLanguages.iw_IL,
                                    Language.eLanguages.ar, Language.eLanguages.zh_CN,
                                    Language.eLanguages.zh_TW, Language.eLanguages.ja_JP,
                                    Language.eLanguages.ko_KR});
                    if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.fr_FR, Language.eLanguages.fr_CA})) {
                        mVideoUri = "https://www.youtube.com/watch?v=AYHiaq8Tezo";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_US, Language.eLanguages.es_ES})) {
                        mVideoUri = "https://www.youtube.com/watch?v=-AfVVT6nTzk";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.de_DE})) {
                        mVideoUri = "https://www.youtube.com/watch?v=VwGa1oVbgfc";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.tr_TR})) {
                        mVideoUri = "https://www.youtube.com/watch?v=t50UYVzS4VY";
                    } else {
                        mVideoUri = "https://youtu.be/WWsFNNqrFdo";
                    }
                    break;
                // mVideoUri is never assigned here, so it keeps the null set at the top of the
                // branch and the video row is hidden for this product.
                case IntentExtras.SILKN_SATINFGLOW_FREEDOM:
                    userManualVisibility = Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.en_US, Language.eLanguages.fr_FR,
                                    Language.eLanguages.nl_NL, Language.eLanguages.es_ES,
                                    Language.eLanguages.it_IT, Language.eLanguages.de_DE})
                            || Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.ru_RU, Language.eLanguages.pl_PL,
                                    Language.eLanguages.tr_TR});
                    break;
                // Like the case below, this leaves userManualVisibility at true, so only the video
                // address depends on the language.
                case IntentExtras.kINFINITY_FAST:
                    if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.nl_NL})) {
                        mVideoUri = "https://youtu.be/0cwnH-H-mzg";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_ES, Language.eLanguages.es_US})) {
                        mVideoUri = "https://youtu.be/BC4w4mhdh8g";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.de_DE})) {
                        mVideoUri = "https://youtu.be/lJnFMpuQ0Qo";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.fr_CA, Language.eLanguages.fr_FR})) {
                        mVideoUri = "https://youtu.be/EWZ3Z6TR-bY";
                    } else {
                        mVideoUri = "https://youtu.be/AyuW1a4F_-4";
                    }
                    break;
                case IntentExtras.kSILKIN_7:
                    if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.nl_NL})) {
                        mVideoUri = "https://youtu.be/OsLhKWIN4ew";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.es_ES, Language.eLanguages.es_US})) {
                        mVideoUri = "https://youtu.be/0LXfi-7z_nQ";
                    } else if (Language.eLanguages.isIdInArray(languageId,
                            new Language.eLanguages[]{Language.eLanguages.de_DE})) {
                        mVideoUri = "https://youtu.be/ToHAL7i67BM";
                    } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                            Language.eLanguages.fr_CA, Language.eLanguages.fr_FR})) {
                        mVideoUri = "https://youtu.be/YScn1WyodfI";
                    } else {
                        mVideoUri = "https://youtu.be/ToVhzKWKBAk";
                    }
                    break;
                // Unknown product ids get no manual; mVideoUri stays null from the reset above, so
                // the video row is hidden as well.
                default:
                    userManualVisibility = false;
                    break;
            }
        } else {
            // Reached when there is no user or no product; only the manual flag is cleared here.
            userManualVisibility = false;
        }
        // The video row collapses with GONE when there is no address, so the rows below it move
        // up.
        if (mVideoUri == null) {
            mLlVideo.setVisibility(View.GONE);
        } else {
            mLlVideo.setVisibility(View.VISIBLE);
        }
        // The manual row uses INVISIBLE rather than GONE, so it keeps its space in the layout even
        // when hidden.
        mLlUserManual.setVisibility(userManualVisibility ? View.VISIBLE : View.INVISIBLE);
    }

    private void setVideoVisibility() {
        if (SilknApplication.getInstance().getCurrentUser().getSilknProduct().getProductId() == IntentExtras.SILKN_INFINITY_ID) {
            mLlVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches all click handlers. Each handler reads mCountry, mVideoUri or the current user when
     * the click happens, not when the handler is attached, so a country chosen later through
     * onSelectCountry is used without reattaching anything.
     */
    private void setListeners() {
        mUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a null country and a null or empty URL; TextUtils.isEmpty treats
                // null as empty.
                if (mCountry != null && !TextUtils.isEmpty(mCountry.getSupportUrl())) {
                    Intent urlIntent = Utils.getUrlIntent(mCountry.getSupportUrl());
                    // The intent helper may return null, which this check treats as nothing to
                    // open, so startActivity is skipped.
                    if (urlIntent != null) {
                        startActivity(urlIntent);
                    }
                }
            }
        });

        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCountry != null && !TextUtils.isEmpty(mCountry.getSupportPhone())) {
                    // Unlike the URL handler, the intent returned here is passed straight to
                    // startActivity with no null check.
                    startActivity(Utils.getPhoneIntent(mCountry.getSupportPhone()));
                }
            }
        });

        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCountry != null && !TextUtils.isEmpty(mCountry.getSupportEmail())) {
                    // The email subject comes from a string resource; the third argument is passed
                    // as null.
                    startActivity(Utils.getEmailIntent(
                            mCountry.getSupportEmail(), getString(R.string.SilknAppSupport), null));
                }
            }
        });
        mRlCountrySelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bundle carries the callback the country list uses to report a choice back to
                // this fragment.
                Bundle bundle = new Bundle();
                // Stored as a Serializable under this key; the anonymous class holds a reference
                // to this fragment through SupportFragment.this.
                bundle.putSerializable("InterfaceListener", new ISelectCountryListener() {

                    // Fixed serial version id for this anonymous Serializable listener.
                    private static final long serialVersionUID = -7424208705162876182L;

                    // The listener carries no parcel data: describeContents reports no special
                    // contents and writeToParcel writes nothing.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }

                    @Override
                    public void onSelectCountry(Country country) {
                        // Forwards the chosen country to the outer fragment, which stores it and
                        // refreshes the screen.
                        SupportFragment.this.onSelectCountry(country);
                    }
                });
                ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(CountriesFragment.class, bundle,
                                                                                   R.id.fl_main_tabContent, true
                );
            }
        });
        // The video icon opens mVideoUri through Utils.tryStartActionView when it is set and not
        // empty.
        mIvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mVideoUri is normally null only when the row is already hidden, but a null value
                // here hides the row instead of starting anything.
                if (mVideoUri != null) {
                    if (!TextUtils.isEmpty(mVideoUri)) {
                        Utils.tryStartActionView(getActivity(), mVideoUri);
                    }
                } else {
                    mLlVideo.setVisibility(View.GONE);
                }
            }
        });
        // Picks the PDF name through its own product/language switch, which is separate from the
        // visibility lists in setUserManualVisibility. Example: the FNG pro id with de_DE matches
        // neither language list, so pdfFileName stays null and the click opens nothing.
        mIvUserManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get the correct file name
                String pdfFileName = null;
                // Reads the user, language and product again at click time without null checks, so
                // a user with a product must exist when the manual icon is tapped.
                final int languageId =
                        SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId();
                final int productId = SilknApplication.getInstance().getCurrentUser().getSilknProduct().getProductId();
                switch (productId) {
                    case IntentExtras.SILKN_GLIDE_RAPID_ID:
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.cs_CZ, Language.eLanguages.pl_PL,
                                Language.eLanguages.sl_SI, Language.eLanguages.hu_HU})) {
                            pdfFileName = "PB108615A.pdf";
                        } else {
                            pdfFileName = "PB108614A.pdf";
                        }
                        break;
                    case IntentExtras.SILKN_GLIDE_EXPRESS_ID:
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.de_DE, Language.eLanguages.bg_BG,
                                Language.eLanguages.hu_HU, Language.eLanguages.ro_RO,
                                Language.eLanguages.cs_CZ, Language.eLanguages.sl_SI,
                                Language.eLanguages.pl_PL})) {
                            pdfFileName = "PB107630C.pdf";
                        } else {
                            pdfFileName = "PB107522B.pdf";
                        }
                        break;
                    case IntentExtras.SILKN_GLIDE_FAST_ID:
                        pdfFileName = "PB105600F~Glide_UM_AU.pdf";
                        break;
                    case IntentExtras.SILKN_INFINITY_ID: // Silkn Infinity
                        // A DBManager check on the product serial number chooses between two
                        // families of file names, and each family then narrows the choice by
                        // language.
                        if (DBManager.IsInfinityDeviceIsTchibo(SilknApplication.getInstance().getCurrentUser()
                                                                       .getSilknProductSerialNumber())) {

                            if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                    Language.eLanguages.cs_CZ, Language.eLanguages.pl_PL,
                                    Language.eLanguages.sk_SK, Language.eLanguages.hu_HU})) {
                                pdfFileName = "PB109927A_Infinity_Tchibo_UM_CS_PL_SK_HU.pdf";
                            } else {
                                pdfFileName = "PB110000A_Infinity_Tchibo_UM_DE_EN_FR.pdf";
                            }
                        } else {
                            // First match wins: the six listed languages, then the two Chinese
                            // variants, then the ten-language list; every other language falls to
                            // the last file.
                            if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                    Language.eLanguages.nb_NO, Language.eLanguages.fi_FI,
                                    Language.eLanguages.sv_SE, Language.eLanguages.da_DK,
                                    Language.eLanguages.ru_RU, Language.eLanguages.it_IT})) {
                                pdfFileName = "PB110158B~Infinity_UM_EU W2.pdf";
                            } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                    Language.eLanguages.zh_CN, Language.eLanguages.zh_TW})) {
                                pdfFileName = "PB110610A~Infinity_UM_AS.pdf";
                            } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                    Language.eLanguages.en_US, Language.eLanguages.fr_FR,
                                    Language.eLanguages.fr_CA, Language.eLanguages.nl_NL,
                                    Language.eLanguages.es_US, Language.eLanguages.es_ES,
                                    Language.eLanguages.pt_BR, Language.eLanguages.pt_PT,
                                    Language.eLanguages.el_GR, Language.eLanguages.tr_TR})) {
                                pdfFileName = "PB110038B~Infinity_UM_EU E.pdf";
                            } else {
                                pdfFileName = "PB110037B~Infinity_UM_EU W1.pdf";
                            }
                        }
                        break;
                    case IntentExtras.SILKN_FLASH_AND_GO_EXPRESS_ID:
                        pdfFileName = "PB108951B_Glide_Compact_Express_NA.pdf";
                        break;
                    case IntentExtras.SILKN_MOTION_ID:
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.en_US, Language.eLanguages.fr_FR,
                                Language.eLanguages.fr_CA, Language.eLanguages.nl_NL,
                                Language.eLanguages.es_ES, Language.eLanguages.es_US,
                                Language.eLanguages.pt_PT, Language.eLanguages.pt_BR,
                                Language.eLanguages.el_GR, Language.eLanguages.it_IT,
                                Language.eLanguages.nb_NO, Language.eLanguages.fi_FI,
                                Language.eLanguages.sv_SE, Language.eLanguages.da_DK,
                                Language.eLanguages.de_DE, Language.eLanguages.tr_TR})) {
                            pdfFileName = "PB112111A_motion_124.pdf";
                        } else {
                            pdfFileName = "PB112112A_Motion_EU3_UM.pdf";
                        }
                        break;
                    case IntentExtras.SILKIN_FNG_PRO_ID:
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.en_US, Language.eLanguages.fr_FR,
                                Language.eLanguages.fr_CA, Language.eLanguages.es_ES,
                                Language.eLanguages.es_US})) {
                            pdfFileName = "PB112110A_FNG_Pro_UM.pdf";
                        } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.zh_TW, Language.eLanguages.zh_CN})) {
                            pdfFileName = "PB112111A_motion_124.pdf";
                        }
                        break;
                    case IntentExtras.SILKIN_JEWEL_ID: // Jewel
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.ru_RU, Language.eLanguages.bg_BG,
                                Language.eLanguages.hu_HU, Language.eLanguages.ro_RO,
                                Language.eLanguages.cs_CZ, Language.eLanguages.sl_SI,
                                Language.eLanguages.pl_PL})) {
                            pdfFileName = "PB111259A_Jewel_UM_EU_3.pdf";
                        } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.zh_TW, Language.eLanguages.zh_CN})) {
                            pdfFileName = "PB111953B_Jewel_Asia_UM.pdf";
                        } else if (Language.eLanguages.isIdInArray(languageId,
                                new Language.eLanguages[]{Language.eLanguages.ja_JP})) {
                            pdfFileName = "PB111956B_Jewel_UM_Japan.pdf";
                        } else {
                            pdfFileName = "PB111258A_Jewel_UM_EU_1_2_4.pdf";
                        }
                        break;
                    case IntentExtras.SILKIN_FLASH_AND_GO_JEWEL_ID:
                        pdfFileName = "PB111260B_Jewel_UM_NA.pdf";
                        break;
                    case IntentExtras.SILKN_GLIDE_UNISEX_ID:
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.en_US, Language.eLanguages.fr_CA,
                                Language.eLanguages.fr_FR})) {
                            pdfFileName = "PB110692A~Glide Unisex 300K_Tchibo_UM_DE+EN+FR.pdf";
                        } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.de_DE, Language.eLanguages.hu_HU,
                                Language.eLanguages.cs_CZ, Language.eLanguages.sl_SI,
                                Language.eLanguages.pl_PL})) {
                            pdfFileName = "PB110693A~Glide Unisex 300K_Tchibo_UM_CS+PL+SK+HU.pdf";
                        }
                        break;
                    case IntentExtras.SILKN_GLIDE_MEN_ONLY_ID:
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.bg_BG, Language.eLanguages.hu_HU,
                                Language.eLanguages.ro_RO, Language.eLanguages.cs_CZ,
                                Language.eLanguages.sl_SI, Language.eLanguages.pl_PL})) {
                            pdfFileName = "PB110084A~Glide Men_UM_EU E.pdf";
                        } else {
                            pdfFileName = "PB110083A~Glide Men_UM_EU W1+2.pdf";
                        }
                        break;
                    case IntentExtras.SILKN_SATINFGLOW_FREEDOM:
                        if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.en_US, Language.eLanguages.fr_FR,
                                Language.eLanguages.nl_NL, Language.eLanguages.es_ES,
                                Language.eLanguages.it_IT, Language.eLanguages.de_DE})) {
                            pdfFileName = "PB112998A_SatinGlow_Freedom_UM_for_APP.pdf";
                        } else if (Language.eLanguages.isIdInArray(languageId, new Language.eLanguages[]{
                                Language.eLanguages.ru_RU, Language.eLanguages.pl_PL,
                                Language.eLanguages.tr_TR})) {
                            pdfFileName = "PB114311A_SatinGlow_EN_PL_RU_TR_UM_inside.pdf";
                        }
                        break;
                    case IntentExtras.kINFINITY_FAST:
                        pdfFileName = "PB112112A_INFINTY_FAST.pdf";
                        break;
                    case IntentExtras.kSILKIN_7:
                        pdfFileName = "PB112112A_Silkin7.pdf";
                        break;
                    // Unknown products get no file, which the empty check below turns into no
                    // action.
                    default: // No PDF
                        pdfFileName = null;
                        break;
                }
                // now view the pdf
                if (!TextUtils.isEmpty(pdfFileName)) {
                    Bundle b = new Bundle();
                    // The chosen file name is handed to PdfViewFrag under this bundle key.
                    b.putString("pdfdpfdf", pdfFileName);
                    ((MainActivity) getActivity()).getFragmentSwapper()
                                                  .swapToFragment(PdfViewFrag.class, b, R.id
                                                          .fl_main_tabContent, true);
                }
            }
        });
    }

    /**
     * Each call passes a pair of resource ids to GeneralMethods.setResourceByGender and applies
     * the id it returns to the icons, link colours and country-row background.
     */
    private void setGuiByGender() {
        mIvVideo.setImageResource(GeneralMethods.setResourceByGender(R.drawable.video_m, R.drawable.video_w));
        mIvUserManual.setImageResource(GeneralMethods.setResourceByGender(R.drawable.manual_m, R.drawable.manual_w));
        mUrl.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
        mPhone.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
        mEmail.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
        mRlCountrySelect
                .setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.silkin_button_selector_male,
                                                           R.drawable.silkn_button_selector_female
                ));
    }

    /**
     * Called through the listener passed to CountriesFragment. Casting getActivity() to
     * MainActivity requires the fragment to be attached to a MainActivity when the choice arrives.
     */
    public void onSelectCountry(Country country) {
        mCountry = country;
        // The country is stored on the user before setData runs, so the visibility check in
        // setData sees a non-null country and hides the picker.
        SilknApplication.getInstance().getCurrentUser().setCountry(mCountry);
        ((MainActivity) getActivity()).getMainController().setUserSettings(false, false, new Response
                .Listener<ResponseSetUserSettings>() {
                // Both the success and the error callbacks are empty, so the server result is
                // ignored and the local country stays changed even if the request fails.
                @Override
                public void onResponse(ResponseSetUserSettings response) {

                }
            },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        // Refills the contacts from the new country and reruns the manual and video decisions with
        // the current user's data.
        setData();
    }
}
