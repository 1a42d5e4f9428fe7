// Stand-in for com.bravalia.ad.ad.bean.Cs (the maker's ad SDK): where a click came from.
package com.bravalia.ad.ad.bean;

public enum Cs { MC }
