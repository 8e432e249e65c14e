#!/usr/bin/env bash
# Builds the app's assets from the readable sources beside this script:
#   documents/**.xml       -> encrypted_documents/**.cr   (a zip whose first entry is the file)
#   encrypted_images/*.png -> encrypted_images/*.cr
#   databases/*.sql        -> encrypted_databases/*.cr    (the SQLite database built from the SQL)
#   images/*               -> images/*                    (plain, for the page CSS)
#   fonts: copies of Debian's DejaVu fonts under the names the app asks for.
# Usage: pack.sh SOURCE_DIR ASSETS_DIR
set -euo pipefail
src=$1
out=$2
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

pack() { # pack FILE TARGET.cr
    mkdir -p "$(dirname "$2")"
    rm -f "$2"
    zip -q -j -X "$2" "$1"
}

(cd "$src/documents" && find . -name '*.xml') | while read -r f; do
    pack "$src/documents/$f" "$out/encrypted_documents/${f%.xml}.cr"
done
for f in "$src"/encrypted_images/*.png; do
    n=$(basename "$f" .png)
    pack "$f" "$out/encrypted_images/$n.cr"
done
for f in "$src"/databases/*.sql; do
    n=$(basename "$f" .sql)
    sqlite3 "$work/$n.db" < "$f"
    pack "$work/$n.db" "$out/encrypted_databases/$n.cr"
done
mkdir -p "$out/images" "$out/fonts"
cp "$src"/images/* "$out/images/"
fonts=/usr/share/fonts/truetype/dejavu
cp "$fonts/DejaVuSerif.ttf" "$out/fonts/Georgia.ttf"
cp "$fonts/DejaVuSans.ttf" "$out/fonts/Arial.ttf"
cp "$fonts/DejaVuSans.ttf" "$out/fonts/Coptic.ttf"
cp "$fonts/DejaVuSans.ttf" "$out/fonts/Arabic.ttf"
