namespace java com.iflytek.wordsegmenter

struct SegmentResult {
    1: bool status,
    2: binary result
}

service SegmentInterface {
    SegmentResult segment(1: binary text)
}
