package com.zalvalia;

public class PayHistoryActivity extends StatefulActivity {
}
