package com.zalvalia;

public class GuideActivity extends StatefulActivity {
}
