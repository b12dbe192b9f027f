package com.zalvalia;

public class BookCommentDetailActivity extends StatefulActivity {
}
