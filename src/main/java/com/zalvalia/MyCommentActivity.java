package com.zalvalia;

public class MyCommentActivity extends StatefulActivity {
}
