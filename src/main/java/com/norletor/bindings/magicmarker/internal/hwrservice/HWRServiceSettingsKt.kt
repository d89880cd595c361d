package com.norletor.bindings.magicmarker.internal.hwrservice
