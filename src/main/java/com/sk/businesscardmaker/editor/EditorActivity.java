package com.sk.businesscardmaker.editor;

import androidx.appcompat.app.AppCompatActivity;

/** The editor; the editor area fills it in. */
public class EditorActivity extends AppCompatActivity {
}
