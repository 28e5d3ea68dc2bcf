package com.talderio.utils;

public class NetU_2
{
}
