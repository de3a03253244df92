package com.talverel.akilliokul360.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {

        Drawable drw_ic_chevron_right = getResources().getDrawable(R.drawable.ic_chevron_right);
        addSlide(IntroSlide.newInstance(R.layout.intro_slide_1));
        addSlide(IntroSlide.newInstance(R.layout.intro_slide_2));

        // Override bar/separator color.
        setNavBarColor(R.color.colorMebLightRed);

        showStatusBar(true);
        setBarColor(getResources().getColor(R.color.introBarColor));
        setSeparatorColor(getResources().getColor(R.color.colorE7));

        setIndicatorColor(getResources().getColor(R.color.introIndicatorNormalColor), getResources().getColor(R.color.introIndicatorActiveColor));

        setColorSkipButton(getResources().getColor(R.color.colorMebLightRed));
        setColorDoneText(getResources().getColor(R.color.colorMebLightRed));

        setImageNextButton(drw_ic_chevron_right);
        setDoneText(getResources().getString(R.string.intro_button_done));
        setSkipText(getResources().getString(R.string.intro_button_skip));

        setProgressButtonEnabled(true);

        // Turn vibration on and set intensity.
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed() {
        // Do something when users tap on Skip button.
        openRegisterCard();
    }

    @Override
    public void onDonePressed() {
        // Do something when users tap on Done button.
        openRegisterCard();
    }

    @Override
    public void onSlideChanged() {
        // Do something when the slide changes.
    }

    @Override
    public void onNextPressed() {
        // Do something when users tap on Next button.
    }

    private void openRegisterCard() {
        // Open Register Card Activity
        Intent register_card = new Intent(this, RegisterCardActivity.class);
        register_card.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(register_card);
        finish();
    }
}
