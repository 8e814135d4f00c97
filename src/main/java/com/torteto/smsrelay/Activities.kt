/*
 * Both screens inherit AppCompatActivity unchanged; the login tests check navigation to them.
 */
package com.torteto.smsrelay

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()

class StartupLoadingActivity : AppCompatActivity()
