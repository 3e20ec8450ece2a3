package com.sk.businesscardmaker.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the old screens (MainNew). */
public class BaseActivity extends AppCompatActivity {
}
