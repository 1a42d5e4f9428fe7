// Stand-in for com.bravalia.ad.custom_ad.CustomReport (the maker's ad SDK): report urls of a
// self-served ad; the stand-ins never receive one.
package com.bravalia.ad.custom_ad;

public class CustomReport {
}
