package com.zalvalia;

import android.app.Application;

public class MApplication extends Application {
}
