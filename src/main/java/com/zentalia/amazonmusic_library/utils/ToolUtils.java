package com.zentalia.amazonmusic_library.utils;

public class ToolUtils {
}
