package com.pelsarex.order4friends.activities;

// PLACEHOLDER: to be replaced by the real implementation
public class OrderActivity extends android.support.v7.app.AppCompatActivity {
}
