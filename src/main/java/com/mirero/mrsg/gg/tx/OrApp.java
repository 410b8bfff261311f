/*
 * An empty class with no fields or methods.
 */
package com.mirero.mrsg.gg.tx;

public class OrApp
{
}
