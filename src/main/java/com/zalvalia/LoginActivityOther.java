package com.zalvalia;

public class LoginActivityOther extends StatefulActivity {
}
