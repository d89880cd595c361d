package com.norletor.commonframework.handwritingrecognition

/**
 * The handwriting recognition locales, named language_COUNTRY as their recognition assets are.
 * The service stores and passes a locale by its name.
 */
enum class HWRLocale {
    de_DE,
    en_GB,
    en_US,
    es_ES,
    fr_CA,
    fr_FR,
    it_IT,
    ja_JP,
    ko_KR,
    nl_NL,
    pt_BR,
    zh_CN,
}
