#!/bin/sh
# One-time machine setup (Debian 12, run as root): Debian's aapt (AAPT1), the framework-res.apk it
# links against, unzip (the build unzips .aar files with it) and gcc (the native stand-in in stubs/native).
set -eu
if command -v aapt >/dev/null && command -v unzip >/dev/null && command -v gcc >/dev/null \
   && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y --no-install-recommends aapt android-framework-res unzip gcc libc6-dev
