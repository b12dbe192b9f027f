package com.zalvalia;

public class OrderHistoryActivity extends StatefulActivity {
}
