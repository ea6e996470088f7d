package com.obsarel.connect2guru.Activity;

import android.support.v7.app.AppCompatActivity;

public class MapGuruActivity extends AppCompatActivity {
}
