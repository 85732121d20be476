/*
 * Activity that shows three help texts and colours them from saved settings. A stored "full" value
 * turns on fullscreen, and a stored "black" value picks a dark theme; any other value picks a
 * light one. The chosen text and background colours are applied once the views have been found.
 */
package com.dradavia;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class how_to_use_app extends AppCompatActivity
{
    TextView how1, how2, how3;
    ConstraintLayout main;

    int textColor, background;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView or the framework throws, so the
        // fullscreen check comes first.
        if (voids_functions.readFilePrivate(how_to_use_app.this, "full").equals("full"))
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.how_to_use_app);

        main = findViewById(R.id.how_to_mainLayout);
        how1 = findViewById(R.id.how1);
        how2 = findViewById(R.id.how2);
        how3 = findViewById(R.id.how3);

        if (voids_functions.readFilePrivate(how_to_use_app.this, "black").equals("black"))
        {
            textColor = getResources().getColor(R.color.white);
            background = getResources().getColor(R.color.black);
            // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
            // keep their default bars.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            }
        }
        else
        {
            // The light theme leaves the system bar colours untouched.
            textColor = getResources().getColor(R.color.black);
            background = getResources().getColor(R.color.layout_back);
        }

        how1.setTextColor(textColor);
        how2.setTextColor(textColor);
        how3.setTextColor(textColor);
        main.setBackgroundColor(background);
    }
}
