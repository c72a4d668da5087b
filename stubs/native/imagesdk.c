int imagesdk_placeholder;
