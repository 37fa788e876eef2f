package com.norsalio.sankong.activity;

/**
 * An empty class with no fields, methods or parent type.
 */
public class PreviousCropsDetailActivity {
}
